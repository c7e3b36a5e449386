package com.renvirix.presentation.screen.conversations.info

import androidx.core.os.bundleOf

/**
 * The details of a conversation with whole classes as participants.
 */
class SmartClassChatInfoFragment : ConversationsInfoFragment() {

    companion object {
        fun newInstance(conversationId: String) =
            SmartClassChatInfoFragment().apply { arguments = bundleOf(CONVERSATION_ID_EXTRA to conversationId) }
    }
}
