/*
 * Describes one conversation participant, built field by field or from a stored entity plus the
 * signed-in user.
 */
package com.renvirix.domain.model

import com.renvirix.data.entities.ConversationParticipantEntity
import com.renvirix.data.entities.Users

data class ConversationParticipant(
    val id: String,
    val firstName: String,
    val lastName: String,
    val isPowerUser: Boolean,
    val isCurrentUser: Boolean,
    val isChecked: Boolean = false,
    val isDisabled: Boolean = false
) {
    /**
     * isCurrentUser is true only when the entity id equals the user id; the check and disable
     * flags stay false.
     */
    constructor(entity: ConversationParticipantEntity, user: Users) :
        this(entity.id, entity.firstName, entity.lastName, entity.isPowerUser, entity.id == user.id)
}
