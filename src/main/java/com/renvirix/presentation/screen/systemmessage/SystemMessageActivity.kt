/*
 * Shows one system message's title and content from intent extras and marks it read with
 * MarkSystemMessageAsReadUseCase. newIntent packs the message fields into the extras. The
 * mark-as-read call runs on the injected scope.
 */
package com.renvirix.presentation.screen.systemmessage

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.renvirix.R
import com.renvirix.data.entities.SystemMessages
import com.renvirix.domain.messages.MarkSystemMessageAsReadUseCase
import com.renvirix.ui.activities.BaseActivity
import kotlinx.coroutines.CoroutineScope
import org.koin.android.ext.android.inject

/**
 * Shows one system message; once shown it counts as read.
 */
class SystemMessageActivity : BaseActivity(R.layout.activity_system_message) {

    private val markSystemMessageAsReadUseCase: MarkSystemMessageAsReadUseCase by inject()
    /**
     * Injected and used instead of lifecycleScope, so the mark-as-read call is not tied to this
     * activity's lifecycle.
     */
    private val applicationScope: CoroutineScope by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.tv_title).text = intent.getStringExtra(EXTRA_TITLE)
        findViewById<TextView>(R.id.tv_content).text = intent.getStringExtra(EXTRA_CONTENT)
        findViewById<View>(R.id.btn_ok).setOnClickListener { finish() }
        // Runs only on first creation, so a rotation or restore does not mark the message a second
        // time.
        if (savedInstanceState == null) {
            // A missing id is sent as an empty string.
            markSystemMessageAsReadUseCase(applicationScope, MarkSystemMessageAsReadUseCase.Params(intent.getStringExtra(EXTRA_ID).orEmpty()))
        }
    }

    companion object {
        private const val EXTRA_ID = "EXTRA_ID"
        private const val EXTRA_TITLE = "EXTRA_TITLE"
        private const val EXTRA_CONTENT = "EXTRA_CONTENT"

        /**
         * The content is the text and the URL, each only if present, joined by a blank line. For
         * example, content "Hi" and url "x" give "Hi\n\nx"; when both are null the result is
         * empty.
         */
        fun newIntent(context: Context, message: SystemMessages): Intent = Intent(context, SystemMessageActivity::class.java)
            .putExtra(EXTRA_ID, message.id)
            .putExtra(EXTRA_TITLE, message.title)
            .putExtra(EXTRA_CONTENT, listOfNotNull(message.content, message.url).joinToString("\n\n"))
    }
}
