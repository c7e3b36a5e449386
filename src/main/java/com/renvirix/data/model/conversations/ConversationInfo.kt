/*
 * Maps a stored conversation into the screens' model. It turns the role text into an enum and
 * derives the open level from the closed flag and the role.
 */
package com.renvirix.data.model.conversations

import com.renvirix.data.entities.Conversation
import com.renvirix.data.entities.ConversationOpenLevel
import com.renvirix.data.entities.ConversationUserRole
import java.util.Date

/**
 * A conversation as the screens show it, for the signed-in user.
 */
data class ConversationInfo(
    val id: String,
    val topic: String,
    val lastMessagePreview: String?,
    val lastMessageDate: Date,
    val isClosed: Boolean,
    val conversationUserRole: ConversationUserRole?,
    val hasUserGroups: Boolean,
    val lastReadMessageId: String?,
    val hasUnreadMessages: Boolean,
    val pinned: Boolean
) {
    /**
     * Closed takes precedence over role, so a closed read-only conversation is IS_CLOSED. A null
     * role counts as active.
     */
    val openLevel: ConversationOpenLevel
        get() = when {
            isClosed -> ConversationOpenLevel.IS_CLOSED
            conversationUserRole == ConversationUserRole.READ_ONLY -> ConversationOpenLevel.IS_READ_ONLY
            else -> ConversationOpenLevel.IS_ACTIVE
        }
}

/**
 * A role text that does not match a ConversationUserRole name exactly, letter case included,
 * becomes null, and that null reads as active.
 */
fun Conversation.toConversationInfo() = ConversationInfo(
    id,
    topic,
    lastMessagePreview,
    lastMessageDate,
    isClosed,
    conversationUserRole?.let { role -> ConversationUserRole.values().firstOrNull { it.name == role } },
    hasUserGroups,
    lastReadMessageId,
    hasUnreadMessages,
    pinned
)
