package com.renvirix.ui.fragments.discussions

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.renvirix.R
import com.renvirix.ui.activities.BaseActivity

/**
 * The video call of a conversation; a closed conversation or a school without video calls has
 * none. No video service is joined yet.
 */
class DiscussionVideoCallActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val available = intent.getBooleanExtra(AVAILABLE, false)
        setContentView(TextView(this).apply { setText(if (available) R.string.video_call else R.string.video_call_unavailable) })
    }

    companion object {
        private const val AVAILABLE = "AVAILABLE"

        /**
         * The room is the conversation's; [pupilId] is the child the user takes part for.
         */
        fun newIntent(context: Context, conversationId: String, pupilId: String?, conversationClosed: Boolean, hasVideoCalls: Boolean) =
            Intent(context, DiscussionVideoCallActivity::class.java).putExtra(AVAILABLE, !conversationClosed && hasVideoCalls)
    }
}
