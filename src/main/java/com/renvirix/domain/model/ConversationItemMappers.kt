/*
 * Maps stored conversation messages and dates to the ConversationItem rows of a chat: a date
 * header, a user message, an interlocutor message, or a notification. The two message mappers copy
 * the same fields, including the reply-to fields, and only the interlocutor variant also carries
 * isCreatorPowerUser. Files are never read from the entity; callers pass them in, and they default
 * to null.
 */
package com.renvirix.domain.model

import com.renvirix.data.entities.ConversationMessages
import com.renvirix.data.entities.MessageTypeParam
import java.util.Date

/**
 * The header above a day's messages.
 */
fun Date.toConversationDate(): ConversationItem = ConversationItem.ConversationDate(this)

/**
 * The caller picks this mapper or toConversationInterlocutorMessage; the code does not check who
 * wrote the message. isCreatorPowerUser is not passed on here.
 */
fun ConversationMessages.toConversationUserMessage(files: List<ConversationItem.Message.File>? = null) =
    ConversationItem.Message.ConversationUserMessage(
        id = id,
        content = content,
        creatorFirstName = creatorFirstName,
        creatorLastName = creatorLastName,
        conversationId = conversationId,
        createdAt = createdAt,
        files = files,
        inReplyToUpdatedAt = inReplyToUpdatedAt,
        inReplyToCreatorFirstName = inReplyToCreatorFirstName,
        inReplyToCreatorLastName = inReplyToCreatorLastName,
        inReplyToId = inReplyToId,
        inReplyToPreview = inReplyToPreview
    )

/**
 * Matches toConversationUserMessage field for field, apart from also copying isCreatorPowerUser.
 */
fun ConversationMessages.toConversationInterlocutorMessage(files: List<ConversationItem.Message.File>? = null) =
    ConversationItem.Message.ConversationInterlocutorMessage(
        id = id,
        content = content,
        creatorFirstName = creatorFirstName,
        creatorLastName = creatorLastName,
        isCreatorPowerUser = isCreatorPowerUser,
        conversationId = conversationId,
        createdAt = createdAt,
        files = files,
        inReplyToUpdatedAt = inReplyToUpdatedAt,
        inReplyToCreatorFirstName = inReplyToCreatorFirstName,
        inReplyToCreatorLastName = inReplyToCreatorLastName,
        inReplyToId = inReplyToId,
        inReplyToPreview = inReplyToPreview
    )

/**
 * A notice in the chat (someone joined, the topic changed...), whose two parameters come first in
 * the message's params.
 */
fun ConversationMessages.toConversationNotificationMessage() = ConversationItem.NotificationMessage(
    createdAt,
    MessageTypeParam.NOTIFICATION,
    params.getOrElse(0) { "" },
    params.getOrElse(1) { "" },
    content
)
