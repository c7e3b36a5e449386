package com.renvirix.utils

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.ProgressBar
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
