package com.renvirix.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.annotation.StringRes

object IntentUtils {

    /**
     * Opens the help center, whose address is the given string resource, in a browser.
     */
    fun getHelpCenter(context: Context, @StringRes urlRes: Int): Intent =
        Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(urlRes)))
}
