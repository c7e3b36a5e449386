/*
 * Identifies the conversation, optional message and file index a pager opens.
 */
package com.renvirix.presentation.screen.conversations.info.preview

data class OpenFilesPager(
    val conversationId: String,
    val messageId: String?,
    val fileIndex: Int
)
