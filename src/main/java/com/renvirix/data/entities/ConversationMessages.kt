/*
 * Holds one conversation message as a mutable data class, with fields for its author, the message
 * it replies to, and its status. Kotlin's generated equality would compare the params array by
 * reference, so equals and hashCode are written out by hand. Both go through every field in the
 * same order and must stay in step: a field added to one must be added to the other.
 */
package com.renvirix.data.entities

import java.util.Date

/**
 * All properties are var and all feed hashCode, so changing one after the object is stored in a
 * HashSet or used as a HashMap key changes its hash.
 */
data class ConversationMessages(
    var content: String,
    var conversationId: String,
    var createdAt: Date,
    var createdBy: String,
    var creatorFirstName: String,
    var creatorLastName: String,
    var isCreatorPowerUser: Boolean,
    var deleted: Boolean,
    var id: String,
    var inReplyToCreatedAt: Date,
    var inReplyToUpdatedAt: Date,
    var inReplyToCreatorFirstName: String,
    var inReplyToCreatorLastName: String,
    var inReplyToId: String,
    var inReplyToPreview: String,
    var isActive: Boolean,
    var messageType: String,
    var params: Array<String> = emptyArray(),
    var updatedAt: String,
    var updatedBy: String,
    var version: String
) {
    // Compares params by content rather than by array reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // A null other gives a null class here, so the method returns false without casting.
        if (javaClass != other?.javaClass) return false

        // The class check above makes this cast succeed, which lets the field checks below read
        // other's properties directly.
        other as ConversationMessages

        if (content != other.content) return false
        if (conversationId != other.conversationId) return false
        if (createdAt != other.createdAt) return false
        if (createdBy != other.createdBy) return false
        if (creatorFirstName != other.creatorFirstName) return false
        if (creatorLastName != other.creatorLastName) return false
        if (isCreatorPowerUser != other.isCreatorPowerUser) return false
        if (deleted != other.deleted) return false
        if (id != other.id) return false
        if (inReplyToCreatedAt != other.inReplyToCreatedAt) return false
        if (inReplyToUpdatedAt != other.inReplyToUpdatedAt) return false
        if (inReplyToCreatorFirstName != other.inReplyToCreatorFirstName) return false
        if (inReplyToCreatorLastName != other.inReplyToCreatorLastName) return false
        if (inReplyToId != other.inReplyToId) return false
        if (inReplyToPreview != other.inReplyToPreview) return false
        if (isActive != other.isActive) return false
        if (messageType != other.messageType) return false
        // Compares element by element, so two separate arrays both holding "a", "b" count as
        // equal.
        if (!params.contentEquals(other.params)) return false
        if (updatedAt != other.updatedAt) return false
        if (updatedBy != other.updatedBy) return false
        if (version != other.version) return false

        return true
    }

    override fun hashCode(): Int {
        // Each step multiplies by 31 and adds the next field's hash, so field order affects the
        // result; Int overflow wraps around without error.
        var result = content.hashCode()
        result = 31 * result + conversationId.hashCode()
        result = 31 * result + createdAt.hashCode()
        result = 31 * result + createdBy.hashCode()
        result = 31 * result + creatorFirstName.hashCode()
        result = 31 * result + creatorLastName.hashCode()
        result = 31 * result + isCreatorPowerUser.hashCode()
        result = 31 * result + deleted.hashCode()
        result = 31 * result + id.hashCode()
        result = 31 * result + inReplyToCreatedAt.hashCode()
        result = 31 * result + inReplyToUpdatedAt.hashCode()
        result = 31 * result + inReplyToCreatorFirstName.hashCode()
        result = 31 * result + inReplyToCreatorLastName.hashCode()
        result = 31 * result + inReplyToId.hashCode()
        result = 31 * result + inReplyToPreview.hashCode()
        result = 31 * result + isActive.hashCode()
        result = 31 * result + messageType.hashCode()
        // contentHashCode matches contentEquals above, so equal messages hash alike; an empty
        // params array hashes to 1.
        result = 31 * result + params.contentHashCode()
        result = 31 * result + updatedAt.hashCode()
        result = 31 * result + updatedBy.hashCode()
        result = 31 * result + version.hashCode()
        return result
    }
}
