package com.renvirix.presentation.model.conversations

/**
 * The conversation to open, with the class and child it is opened from.
 */
data class ConversationData(
    val conversationId: String,
    val schoolClassId: String?,
    val pupilId: String?
)
