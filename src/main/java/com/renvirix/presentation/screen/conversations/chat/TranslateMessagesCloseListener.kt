/*
 * Neutral-button handler that signals the view model's _closeConversation channel through a
 * non-suspending trySend.
 */
package com.renvirix.presentation.screen.conversations.chat

import com.renvirix.utils.DialogsUtils

internal class TranslateMessagesCloseListener(
    private val viewModel: ConversationChatViewModel,
) : DialogsUtils.NeutralButtonListener {
    override fun onNeutralButtonClicked() {
        viewModel._closeConversation.trySend(Any())
    }
}
