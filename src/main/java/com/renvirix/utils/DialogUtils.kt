/*
 * Shows alert dialogs with one or two buttons, picks a date with an optional time, and manages one
 * progress dialog fragment found by its tag. The yes/no dialogs go through YesNoListener, whose
 * default button members call onYes or onNo and answer true. One overload attaches its own button
 * listeners after show, so a false answer keeps that dialog open. showProgressDialog and
 * hideProgressDialog must use the same fragment manager, since the tag lookup in that manager
 * links them.
 */
package com.renvirix.utils

import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.content.Context
import android.os.Bundle
import android.widget.ProgressBar
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import com.renvirix.R
import java.util.Calendar
import java.util.Date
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

    /**
     * Returns the dialog already shown; when it is not cancelable, back presses and outside taps
     * leave it open.
     */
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
            // The buttons get null listeners in the builder and real ones here, because getButton
            // works only after show and builder listeners always dismiss the dialog.
            getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                if (listener.onPositiveButtonClick()) dismiss()
            }
            getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener {
                if (listener.onNegativeButtonClick()) dismiss()
            }
        }

    /**
     * A yes/no dialog with OK and cancel.
     */
    fun createAndShowDialog(context: Context, title: String, message: String, listener: YesNoListener): AlertDialog =
        createAndShowDialog(context, title, message, R.string.ok, R.string.cancel, listener)

    /**
     * A yes/no dialog whose body is the given layout.
     */
    fun createAndShowDialog(activity: Activity, @LayoutRes content: Int, @StringRes positive: Int, @StringRes negative: Int, listener: YesNoListener): AlertDialog =
        AlertDialog.Builder(activity)
            .setView(content)
            .setPositiveButton(positive) { _, _ -> listener.onPositiveButtonClick() }
            .setNegativeButton(negative) { _, _ -> listener.onNegativeButtonClick() }
            .show()

    /**
     * Callers answer either with onYes/onNo or with the two button members (which close the dialog when true).
     */
    interface YesNoListener {
        // Both hooks do nothing by default, so a listener overrides only what it needs.
        fun onYes() {}
        fun onNo() {}
        fun onPositiveButtonClick(): Boolean = true.also { onYes() }
        fun onNegativeButtonClick(): Boolean = true.also { onNo() }
    }

    interface DateTimePickerListener {
        fun onDateTimeSelected(date: Date)
    }

    /**
     * Picks a day, then (withTime) its time, starting from [date] or now; [futureOnly] offers no past days.
     */
    fun showDatePickerDialog(context: Context, date: Date?, withTime: Boolean, futureOnly: Boolean, listener: DateTimePickerListener) {
        // One calendar carries the picked day into the time step, so seconds and milliseconds stay
        // those of the starting date or of now.
        val calendar = Calendar.getInstance().apply { time = date ?: Date() }
        DatePickerDialog(context, { _, year, month, day ->
            calendar.set(year, month, day)
            // Without a time step, the day keeps the hour and minute of the starting date.
            if (!withTime) return@DatePickerDialog listener.onDateTimeSelected(calendar.time)
            TimePickerDialog(context, { _, hour, minute ->
                calendar.set(Calendar.HOUR_OF_DAY, hour)
                calendar.set(Calendar.MINUTE, minute)
                listener.onDateTimeSelected(calendar.time)
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show()
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).apply {
            // The minimum is the current instant, so today can still be picked but earlier days
            // cannot.
            if (futureOnly) datePicker.minDate = System.currentTimeMillis()
        }.show()
    }

    /**
     * A blocking progress indicator over the screen, until hideProgressDialog.
     */
    fun showProgressDialog(fragmentManager: FragmentManager) {
        // Skips when a progress fragment already exists, so repeated calls show one, and after the
        // state is saved, when showing would throw.
        if (fragmentManager.findFragmentByTag(PROGRESS_TAG) == null && !fragmentManager.isStateSaved) {
            ProgressDialogFragment().show(fragmentManager, PROGRESS_TAG)
        }
    }

    /**
     * Dismissing with state loss allowed works even after the state is saved, and nothing happens
     * if no progress fragment is found.
     */
    fun hideProgressDialog(fragmentManager: FragmentManager) {
        (fragmentManager.findFragmentByTag(PROGRESS_TAG) as? DialogFragment)?.dismissAllowingStateLoss()
    }

    class ProgressDialogFragment : DialogFragment() {
        init {
            // Set in init so that back presses and outside taps cannot close the progress dialog.
            isCancelable = false
        }

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
            AlertDialog.Builder(requireContext()).setView(ProgressBar(requireContext())).create()
    }
}
