/*
 * Models every kind of row a conversation list can show as a closed sealed hierarchy, so a `when`
 * over ConversationItem must handle each case: a marker object, a date separator, a notification
 * and two kinds of message. Both message kinds share the Message base, so code can read names,
 * attachments, reply-to data and UI flags through Message without knowing which kind it has.
 */
package com.renvirix.domain.model

import com.renvirix.BuildConfig
import com.bumptech.glide.load.model.GlideUrl
import com.renvirix.data.entities.MessageTypeParam
import java.util.Date

sealed class ConversationItem {

    /**
     * A single shared instance that carries no data, so every use is the same object and compares
     * equal to itself only.
     */
    object NewMessages : ConversationItem()

    data class ConversationDate(val date: Date) : ConversationItem()

    data class NotificationMessage(
        val createdAt: Date,
        val messageTypeParam: MessageTypeParam,
        val param_1: String,
        val param_2: String,
        val content: String
    ) : ConversationItem()

    /**
     * Subclasses pass only id and the creator names to this constructor, and the other base
     * parameters take their defaults. Each subclass overrides every open property, so readers see
     * the subclass values. The flags are vars, so changing them also changes the data-class equals
     * and hashCode of the message.
     */
    sealed class Message(
        open val id: String,
        open var creatorFirstName: String,
        open var creatorLastName: String,
        open var isExpandedText: Boolean = false,
        open var isExpandedFiles: Boolean = false,
        open var isTranslated: Boolean = false,
        open var translation: String? = null,
        open var files: List<File>? = null,
        open var inReplyToUpdatedAt: Date? = null,
        open var inReplyToCreatorFirstName: String? = null,
        open var inReplyToCreatorLastName: String? = null,
        open var inReplyToId: String? = null,
        open var inReplyToPreview: String? = null
    ) : ConversationItem() {

        companion object {
            // Format arguments: conversation id, attachment id, organization id
            const val PREVIEW_URL =
                BuildConfig.API_URL + "api/conversations/%s/attachments/%s/preview?organizationId=%s"
        }

        /**
         * The four reply-to parameters have no defaults, so every caller must pass them, even when
         * they are null.
         */
        data class ConversationUserMessage(
            override val id: String,
            val content: String,
            override var creatorFirstName: String,
            override var creatorLastName: String,
            val conversationId: String,
            val createdAt: Date,
            override var isExpandedText: Boolean = false,
            override var isExpandedFiles: Boolean = false,
            override var isTranslated: Boolean = false,
            override var translation: String? = null,
            override var files: List<File>? = null,
            override var inReplyToUpdatedAt: Date? = null,
            override var inReplyToCreatorFirstName: String?,
            override var inReplyToCreatorLastName: String?,
            override var inReplyToId: String?,
            override var inReplyToPreview: String?
        ) : Message(id, creatorFirstName, creatorLastName)

        /**
         * Matches ConversationUserMessage field for field, plus isCreatorPowerUser.
         */
        data class ConversationInterlocutorMessage(
            override val id: String,
            val content: String,
            override var creatorFirstName: String,
            override var creatorLastName: String,
            val isCreatorPowerUser: Boolean,
            val conversationId: String,
            val createdAt: Date,
            override var isExpandedText: Boolean = false,
            override var isExpandedFiles: Boolean = false,
            override var isTranslated: Boolean = false,
            override var translation: String? = null,
            override var files: List<File>? = null,
            override var inReplyToUpdatedAt: Date? = null,
            override var inReplyToCreatorFirstName: String?,
            override var inReplyToCreatorLastName: String?,
            override var inReplyToId: String?,
            override var inReplyToPreview: String?
        ) : Message(id, creatorFirstName, creatorLastName)

        /**
         * previewUrl is nullable, so code that loads a preview must handle a file that has none.
         */
        data class File(
            val id: String,
            val filename: String,
            val previewUrl: GlideUrl?,
            val isActive: Boolean
        )
    }
}
