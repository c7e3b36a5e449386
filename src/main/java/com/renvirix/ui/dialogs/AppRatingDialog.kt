package com.renvirix.ui.dialogs

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.renvirix.R

/**
 * Asks the user for feedback on the app.
 */
class AppRatingDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = AlertDialog.Builder(requireContext())
        .setTitle(R.string.give_feedback)
        .setMessage(R.string.give_feedback_message)
        .setPositiveButton(android.R.string.ok, null)
        .create()

    companion object {
        const val TAG = "AppRatingDialog"

        fun newInstance() = AppRatingDialog()
    }
}
