/*
 * Hosts the conversation chat screen. newIntent stores the conversation id in the launching
 * intent, and onCreate reads it back to place a ConversationChatFragment for that id into the
 * container layout on first creation.
 */
package com.renvirix.presentation.screen.conversations.chat

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.renvirix.R
import com.renvirix.presentation.base.activity.BaseContainerActivity

class ChatConversationActivity : BaseContainerActivity(R.layout.activity_container) {

    /**
     * Read lazily on first access, after the intent is set. A missing extra becomes an empty id
     * instead of null.
     */
    private val conversationId: String by lazy {
        intent.getStringExtra(CONVERSATION_ID_ARG).orEmpty()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated screen keeps the chat fragment that the fragment manager restores.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().apply {
            replace(
                R.id.fragmentContainer,
                ConversationChatFragment.newInstance(conversationId),
                "ConversationChatFragment"
            )
        }.commit()
    }

    companion object {
        private const val CONVERSATION_ID_ARG = "CONVERSATION_ID_ARG"

        /**
         * Start the activity with this intent so that the extra key matches the one conversationId
         * reads.
         */
        fun newIntent(
            context: Context,
            conversationId: String
        ): Intent = Intent(context, ChatConversationActivity::class.java)
            .putExtra(CONVERSATION_ID_ARG, conversationId)
    }

}
