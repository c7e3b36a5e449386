package com.renvirix.presentation.base.viewmodel

import android.content.Context
import android.widget.Toast
import androidx.lifecycle.LifecycleOwner
import com.renvirix.R
import com.renvirix.utils.DialogsUtils

/**
 * Shows what a view model asks every screen to show: its error dialogs and the no-internet notice.
 */
fun BaseViewModel.observeBaseActions(owner: LifecycleOwner, context: () -> Context) {
    showErrorAction.observe(owner) { info ->
        val screen = context()
        DialogsUtils.showDialogNeutralButton(
            screen, info.title?.let(screen::getString), info.senderTitle?.let { screen.getString(info.message, it) } ?: screen.getString(info.message),
            info.neutralButtonListener, info.isCancelable
        )
    }
    showNoInternetConnectionAction.observe(owner) {
        Toast.makeText(context(), R.string.no_internet_connection, Toast.LENGTH_LONG).show()
    }
}
