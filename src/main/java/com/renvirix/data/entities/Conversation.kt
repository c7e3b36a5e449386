/*
 * Holds one conversation's state as a plain mutable record with no behaviour: topic and
 * organization, latest-message preview, read, mute and pin flags, counts, and creation and update
 * details.
 */
package com.renvirix.data.entities

import java.util.Date

/**
 * As a data class, equals, hashCode and copy use every constructor property, so two instances with
 * the same id but different previews compare unequal; only createdBy and updatedBy may be omitted,
 * and they default to an empty string.
 */
data class Conversation(
        var id : String,
        var topic : String,
        var notes : String?,
        var lastMessagePreview: String?,
        var lastMessageDate: Date,
        var creatorFirstName : String,
        var creatorLastName : String,
        var isClosed: Boolean,
        var organizationId: String,
        var lastReadMessageId: String?,
        var hasUnreadMessages: Boolean,
        var hasUserGroups: Boolean,
        var numberOfUserGroups: Int,
        var muteConversation: Boolean,
        var isReadOnlyForMembers:Boolean,
        var numberOfParticipants: Int,
        var numberOfAttachments: Int,
        var conversationUserRole : String?,
        var pinned: Boolean,
        var createdAt : Date,
        var createdBy: String = "",
        var updatedAt : Date?,
        var updatedBy: String = "",
        var deleted : Boolean,
        var version : String,
        var isActive : Boolean
)
