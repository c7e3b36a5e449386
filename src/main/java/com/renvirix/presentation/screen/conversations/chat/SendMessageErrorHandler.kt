/*
 * Error callback that ignores the throwable, null or not, and only signals the view model to
 * scroll.
 */
package com.renvirix.presentation.screen.conversations.chat

internal class SendMessageErrorHandler(private val viewModel: ConversationChatViewModel) :
    (Throwable?) -> Unit {

    override fun invoke(error: Throwable?) {
        viewModel._scrollToBottom.trySend(Any())
    }
}
