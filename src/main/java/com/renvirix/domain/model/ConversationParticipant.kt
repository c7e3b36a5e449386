package com.renvirix.domain.model

/**
 * isChecked and isDisabled default to false unless the caller sets them.
 */
data class ConversationParticipant(
    val id: String,
    val firstName: String,
    val lastName: String,
    val isPowerUser: Boolean,
    val isCurrentUser: Boolean,
    val isChecked: Boolean = false,
    val isDisabled: Boolean = false
)
