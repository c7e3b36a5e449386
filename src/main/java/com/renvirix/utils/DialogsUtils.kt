package com.renvirix.utils

import android.content.Context
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog

object DialogsUtils {

    fun interface NeutralButtonListener {
        fun onNeutralButtonClicked()
    }

    fun showDialogNeutralButton(
        context: Context,
        title: String?,
        message: String,
        listener: NeutralButtonListener?,
        cancelable: Boolean
    ): AlertDialog = AlertDialog.Builder(context)
        .setTitle(title)
        .setMessage(message)
        .setCancelable(cancelable)
        .setNeutralButton(android.R.string.ok) { _, _ -> listener?.onNeutralButtonClicked() }
        .show()

    /**
     * A dialog with two choices and a cancel button, which only closes it.
     */
    fun showMultiOptionDialog(
        context: Context,
        title: String,
        message: String,
        @StringRes first: Int,
        @StringRes second: Int,
        @StringRes cancel: Int,
        onFirst: () -> Unit,
        onSecond: () -> Unit
    ): AlertDialog = AlertDialog.Builder(context)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(first) { _, _ -> onFirst() }
        .setNeutralButton(second) { _, _ -> onSecond() }
        .setNegativeButton(cancel, null)
        .show()
}
