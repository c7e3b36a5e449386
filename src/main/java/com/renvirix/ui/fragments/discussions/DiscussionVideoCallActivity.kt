/*
 * Shows a plain text view and decides from the launch extras what goes into it: a closed
 * conversation or a school without video calls each gets a fixed message, and otherwise the
 * conversation and pupil ids go to the use case to fetch a conference link. When a link comes back
 * it opens in a viewing app and this activity finishes; without one the text shows the server
 * error message. newIntent writes every extra read here.
 */
package com.renvirix.ui.fragments.discussions

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.renvirix.R
import com.renvirix.domain.messages.GetVideoConferenceLinkUseCase
import com.renvirix.domain.model.getValueOrNull
import com.renvirix.presentation.model.meeting.VideoConferenceType
import com.renvirix.ui.activities.BaseActivity
import org.koin.android.ext.android.inject

/**
 * The video call of a conversation: its room opens in the app that shows the link; a closed
 * conversation or a school without video calls says why there is none.
 */
class DiscussionVideoCallActivity : BaseActivity() {

    private val getVideoConferenceLinkUseCase: GetVideoConferenceLinkUseCase by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val text = TextView(this).also { setContentView(it) }
        when {
            // Checked first, so a closed conversation shows its message even when video calls are
            // available.
            intent.getBooleanExtra(CLOSED, false) -> text.setText(R.string.video_call_conversation_closed)
            // A missing extra counts as false, so an intent without it shows the unavailable
            // message.
            !intent.getBooleanExtra(HAS_VIDEO_CALLS, false) -> text.setText(R.string.video_call_unavailable)
            else -> {
                // A null pupilId given to newIntent comes back as null from the extras and becomes
                // an empty string here.
                val params = GetVideoConferenceLinkUseCase.Params(
                    intent.getStringExtra(CONVERSATION_ID).orEmpty(),
                    intent.getStringExtra(PUPIL_ID).orEmpty(),
                    VideoConferenceType.CONVERSATION
                )
                getVideoConferenceLinkUseCase(lifecycleScope, params) { result ->
                    val link = result.getValueOrNull() ?: return@getVideoConferenceLinkUseCase text.setText(R.string.server_error_message)
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
                    finish()
                }
            }
        }
    }

    companion object {
        private const val CONVERSATION_ID = "CONVERSATION_ID"
        private const val PUPIL_ID = "PUPIL_ID"
        private const val CLOSED = "CLOSED"
        private const val HAS_VIDEO_CALLS = "HAS_VIDEO_CALLS"

        /**
         * The room is the conversation's; [pupilId] is the child the user takes part for.
         */
        fun newIntent(context: Context, conversationId: String, pupilId: String?, conversationClosed: Boolean, hasVideoCalls: Boolean) =
            Intent(context, DiscussionVideoCallActivity::class.java).putExtra(CONVERSATION_ID, conversationId)
                .putExtra(PUPIL_ID, pupilId).putExtra(CLOSED, conversationClosed).putExtra(HAS_VIDEO_CALLS, hasVideoCalls)
    }
}
