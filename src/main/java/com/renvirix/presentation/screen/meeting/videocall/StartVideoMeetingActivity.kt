/*
 * Shows the remaining video minutes and a start button for the video meeting described by the
 * VideoConferenceData in the intent. The decisions sit in StartVideoMeetingViewModel: the activity
 * forwards back and start clicks to it. It reacts to the view model's streams by opening the
 * conference link or the price page in a browser, showing the upselling or contact-admin dialog,
 * or finishing.
 */
package com.renvirix.presentation.screen.meeting.videocall

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import butterknife.BindView
import com.renvirix.R
import com.renvirix.common.extension.setOnSingleClickListener
import com.renvirix.common.extension.visibleOrGone
import com.renvirix.presentation.base.activity.BaseNewActivity
import com.renvirix.presentation.model.meeting.VideoConferenceData
import com.renvirix.utils.DialogsUtils
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

/**
 * Starting a video meeting or lesson: the school's remaining video minutes and the start button,
 * which opens the room's link; the upselling and contact-admin pop-ups when the minutes are used up.
 */
class StartVideoMeetingActivity : BaseNewActivity<StartVideoMeetingViewModel>() {

    /**
     * The conference data comes from the intent extra set by newIntent.
     */
    override val viewModel: StartVideoMeetingViewModel by viewModel {
        parametersOf(intent.getParcelableExtra<VideoConferenceData>(EXTRA_DATA))
    }

    @BindView(R.id.nc_toolbar)
    lateinit var toolbar: Toolbar

    @BindView(R.id.tv_remaining_minutes)
    lateinit var tvRemainingMinutes: TextView

    @BindView(R.id.btn_start)
    lateinit var btnStart: Button

    override fun getLayoutId() = R.layout.activity_start_video_meeting

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbar.setNavigationIcon(R.drawable.ic_back)
        // Back goes through the view model, and the screen closes only when popAction fires.
        toolbar.setNavigationOnClickListener { viewModel.onBackPressed() }
        btnStart.setOnSingleClickListener { viewModel.startVideoMeeting() }
        viewModel.isRemainingUnitsEnabled.observe(this) { tvRemainingMinutes.visibleOrGone(it) }
        // Each new count is formatted into the remaining-minutes string resource.
        viewModel.featureRemainingUnits.observe(this) { tvRemainingMinutes.text = getString(R.string.video_remaining_minutes, it) }
        viewModel.videoConferenceLink.observe(this) { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it))) }
        // The dialog offers more information, which is handled by the view model, or cancel, which
        // just dismisses it.
        viewModel.showUpsellingPopUp.observe(this) {
            AlertDialog.Builder(this)
                .setMessage(R.string.reached_minutes_limit_teacher)
                .setPositiveButton(R.string.more_infos) { _, _ -> viewModel.onMoreInfosClicked() }
                .setNegativeButton(R.string.cancel, null)
                .show()
        }
        viewModel.showContactAdminPopUp.observe(this) {
            DialogsUtils.showDialogNeutralButton(this, null, getString(R.string.contact_admin_for_minutes), null, true)
        }
        // The pair supplies the school id and holder flag as query parameters: school "s1" as
        // holder appends ?schoolId=s1&isHolder=true to the base address.
        viewModel.openWebPriceCalculator.observe(this) { (schoolId, isHolder) ->
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("$PRICE_CALCULATOR_LINK?schoolId=$schoolId&isHolder=$isHolder")))
        }
        viewModel.popAction.observe(this) { finish() }
    }

    companion object {
        private const val EXTRA_DATA = "EXTRA_DATA"
        /**
         * Base address of the price page, completed with query parameters when it is opened.
         */
        private const val PRICE_CALCULATOR_LINK = "https://school.example/prices"

        fun newIntent(context: Context, data: VideoConferenceData): Intent =
            Intent(context, StartVideoMeetingActivity::class.java).putExtra(EXTRA_DATA, data)
    }
}
