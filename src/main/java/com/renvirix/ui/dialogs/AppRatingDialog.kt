/*
 * Builds a dialog with a five-star bar whose OK button hands the whole-star rating to onRated,
 * while cancel only closes it. onRated saves the rating under the app-rating settings key, reports
 * it to the tracking client, and then starts one of two activities chosen by comparing the rating
 * with STORE_RATING. Callers create it through newInstance and can show it under TAG.
 */
package com.renvirix.ui.dialogs

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.RatingBar
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.renvirix.BuildConfig
import com.renvirix.R
import com.renvirix.common.Constants
import com.renvirix.tracking.TrackingClient
import com.renvirix.tracking.TrackingEvent
import org.koin.android.ext.android.inject

/**
 * Asks the user for feedback on the app: the chosen stars are kept and tracked, then a good rating
 * opens the app's store page and any other the feedback email.
 */
class AppRatingDialog : DialogFragment() {

    /**
     * Koin's inject is lazy, so the tracking client is first looked up when onRated runs.
     */
    private val trackingClient: TrackingClient by inject()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val ratingBar = RatingBar(requireContext()).apply {
            numStars = 5
            // Whole steps keep the rating an integer from 0 to 5, so toInt in the OK handler drops
            // nothing.
            stepSize = 1f
        }
        val frame = FrameLayout(requireContext()).apply {
            addView(ratingBar, FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER))
        }
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.give_feedback)
            .setMessage(R.string.give_feedback_message)
            .setView(frame)
            .setPositiveButton(android.R.string.ok) { _, _ -> onRated(ratingBar.rating.toInt()) }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
    }

    private fun onRated(rating: Int) {
        // Saved with apply, so the write happens in the background and the activity start below
        // does not wait for it.
        requireContext().getSharedPreferences(Constants.Settings.PREF_NAME, Context.MODE_PRIVATE).edit()
            .putInt(Constants.Settings.KEY_APP_RATING, rating).apply()
        trackingClient.trackEvent(TrackingEvent.Action.AppRating(rating))
        startActivity(
            if (rating >= STORE_RATING) {
                Intent(Intent.ACTION_VIEW, Uri.parse(STORE_PAGE + BuildConfig.APPLICATION_ID))
            } else {
                Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.feedback_email)))
                    .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.give_feedback))
            }
        )
    }

    companion object {
        const val TAG = "AppRatingDialog"
        private const val STORE_RATING = 4
        private const val STORE_PAGE = "https://play.google.com/store/apps/details?id="

        fun newInstance() = AppRatingDialog()
    }
}
