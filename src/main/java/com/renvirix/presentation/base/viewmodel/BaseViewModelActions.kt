package com.renvirix.presentation.base.viewmodel

import android.content.Context
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.LifecycleOwner
import com.renvirix.R

/**
 * Shows what a view model asks every screen to show: its error dialogs and the no-internet notice.
 */
fun BaseViewModel.observeBaseActions(owner: LifecycleOwner, context: () -> Context) {
    showErrorAction.observe(owner) { info ->
        AlertDialog.Builder(context())
            .apply { info.title?.let { setTitle(it) } }
            .setMessage(info.message)
            .setCancelable(info.isCancelable)
            .setNeutralButton(android.R.string.ok) { _, _ -> info.neutralButtonListener?.onNeutralButtonClicked() }
            .show()
    }
    showNoInternetConnectionAction.observe(owner) {
        Toast.makeText(context(), R.string.no_internet_connection, Toast.LENGTH_LONG).show()
    }
}
