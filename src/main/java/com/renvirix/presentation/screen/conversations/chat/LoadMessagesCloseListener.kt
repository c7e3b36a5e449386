/*
 * Neutral-button handler that sends a close signal to the view model's _closeConversation channel.
 * trySend never suspends.
 */
package com.renvirix.presentation.screen.conversations.chat

import com.renvirix.utils.DialogsUtils

internal class LoadMessagesCloseListener(private val viewModel: ConversationChatViewModel) :
    DialogsUtils.NeutralButtonListener {
    override fun onNeutralButtonClicked() {
        viewModel._closeConversation.trySend(Any())
    }
}
