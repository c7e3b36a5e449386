package com.renvirix.utils

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.ProgressBar
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

object DialogUtils {

    private const val PROGRESS_TAG = "ProgressDialog"

    /**
     * A dialog with one OK button.
     */
    fun createAndShowDialog(context: Context, message: String, title: String?) =
        createAndShowDialog(context, message, title, {}, true)

    fun createAndShowDialog(context: Context, message: String, title: String?, onOk: () -> Unit, cancelable: Boolean): AlertDialog =
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(cancelable)
            .setPositiveButton(android.R.string.ok) { _, _ -> onOk() }
            .show()

    /**
     * A dialog with a positive and a negative button; the listener answers true to close it.
     */
    fun createAndShowDialog(
        context: Context?,
        title: String,
        message: String,
        @StringRes positive: Int,
        @StringRes negative: Int,
        listener: YesNoListener
    ): AlertDialog = AlertDialog.Builder(requireNotNull(context))
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(positive, null)
        .setNegativeButton(negative, null)
        .show()
        .apply {
            getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                if (listener.onPositiveButtonClick()) dismiss()
            }
            getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener {
                if (listener.onNegativeButtonClick()) dismiss()
            }
        }

    /** Callers answer in either form: the click callbacks, or onYes / onNo, which close the dialog. */
    interface YesNoListener {
        fun onPositiveButtonClick(): Boolean = true.also { onYes() }
        fun onNegativeButtonClick(): Boolean = true.also { onNo() }
        fun onYes() = Unit
        fun onNo() = Unit
    }

    /**
     * A blocking progress indicator over the screen, until hideProgressDialog.
     */
    fun showProgressDialog(fragmentManager: FragmentManager) {
        if (fragmentManager.findFragmentByTag(PROGRESS_TAG) == null && !fragmentManager.isStateSaved) {
            ProgressDialogFragment().show(fragmentManager, PROGRESS_TAG)
        }
    }

    fun hideProgressDialog(fragmentManager: FragmentManager) {
        (fragmentManager.findFragmentByTag(PROGRESS_TAG) as? DialogFragment)?.dismissAllowingStateLoss()
    }

    class ProgressDialogFragment : DialogFragment() {
        init {
            isCancelable = false
        }

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
            AlertDialog.Builder(requireContext()).setView(ProgressBar(requireContext())).create()
    }
}
