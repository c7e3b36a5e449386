package com.renvirix.data.entities

/**
 * A file attached to a conversation message, as the backend lists it.
 */
data class ConversationAttachment(
    val id: String,
    val conversationId: String,
    val name: String,
    val hasPreview: Boolean
)
