package com.renvirix.presentation.screen.registration

import android.content.Intent
import android.net.Uri
import com.renvirix.utils.DialogUtils

/**
 * The answer to a code of another app: open that app's store page, or stay.
 */
class InvitationCodeErrorYesNoListener(
    private val error: RegistrationViewModel.InvitationCodeError,
    private val activity: RegistrationActivity
) : DialogUtils.YesNoListener {

    override fun onPositiveButtonClick(): Boolean {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${error.packageName}"))
        if (intent.resolveActivity(activity.packageManager) != null) activity.startActivity(intent)
        return true
    }
}
