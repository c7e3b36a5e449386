/*
 * Shows alert dialogs built in one chain and returned after show: an OK-only dialog on the neutral
 * button, a three-button choice, and two dialogs with a positive and a cancel button. Each button
 * handler set through the builder closes the dialog when its button is tapped.
 */
package com.renvirix.utils

import android.content.Context
import androidx.annotation.StringRes
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.renvirix.R

object DialogsUtils {

    /**
     * A fun interface, so Kotlin callers can pass a lambda.
     */
    fun interface NeutralButtonListener {
        fun onNeutralButtonClicked()
    }

    /**
     * The OK text sits on the neutral button; with a null listener the button only closes the
     * dialog.
     */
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

    /**
     * Each member runs when its button is tapped, after which the builder's handler closes the
     * dialog.
     */
    interface YesNoButtonListener {
        fun onPositiveButtonClicked(): Boolean
        fun onNegativeButtonClicked(): Boolean
    }

    /**
     * A dialog with a positive and a cancel button whose texts keep their case.
     */
    fun showDialogNoCaps(
        context: Context,
        title: String,
        message: String,
        @StringRes positive: Int,
        listener: YesNoButtonListener
    ): AlertDialog = AlertDialog.Builder(context)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(positive) { _, _ -> listener.onPositiveButtonClicked() }
        .setNegativeButton(R.string.cancel) { _, _ -> listener.onNegativeButtonClicked() }
        .show()
        .apply {
            // The buttons exist only after show, so caps are turned off on the dialog that show
            // returned.
            getButton(DialogInterface.BUTTON_POSITIVE).isAllCaps = false
            getButton(DialogInterface.BUTTON_NEGATIVE).isAllCaps = false
        }

    /**
     * A dialog with a positive button, which runs the listener, and a cancel button.
     */
    fun showYesNoDialog(
        context: Context,
        title: String,
        message: String,
        @StringRes positiveButton: Int,
        positiveClickListener: () -> Unit
    ): AlertDialog = AlertDialog.Builder(context)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(positiveButton) { _, _ -> positiveClickListener() }
        .setNegativeButton(R.string.cancel, null)
        .show()
}
