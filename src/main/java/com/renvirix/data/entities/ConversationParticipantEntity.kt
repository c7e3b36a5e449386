package com.renvirix.data.entities

/**
 * A user who can take part in a conversation, as the backend lists them.
 */
data class ConversationParticipantEntity(
    val id: String,
    val firstName: String,
    val lastName: String,
    val isPowerUser: Boolean
)
