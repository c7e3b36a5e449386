package com.renvirix.domain.conversations

import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.renvirix.common.Constants
import com.renvirix.common.extension.getToday
import com.renvirix.data.entities.ConversationMessages
import com.renvirix.data.facades.AUTH_HEADER
import com.renvirix.data.source.conversations.ConversationsRepository
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.ConversationItem
import com.renvirix.domain.model.Result
import com.renvirix.domain.model.toConversationDate
import com.renvirix.domain.model.toConversationInterlocutorMessage
import com.renvirix.domain.model.toConversationNotificationMessage
import com.renvirix.domain.model.toConversationUserMessage
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.first

class GetConversationMessagesUseCase(
    private val settingsRepository: SettingsRepository,
    private val conversationsRepository: ConversationsRepository,
) : BaseUseCase<List<ConversationItem>, GetConversationMessagesUseCase.Params>() {

    override suspend fun run(params: Params) = coroutineScope {
        val userId = settingsRepository.user.first().id
        val conversationMessages = conversationsRepository.getConversationMessages(params.conversationId, params.force)
        val conversationItems = conversationMessages.toConversationItemsList(userId, params.lastReadMessageId)
        Result.Success.Value(conversationItems)
    }

    private suspend fun List<ConversationMessages>.toConversationItemsList(
        userId: String,
        lastReadMessageId: String?,
    ): List<ConversationItem> {
        return when (isEmpty()) {
            true -> emptyList()
            false -> {
                val items = groupBy { it.createdAt.getToday() }
                    .map { entry ->
                        listOf(entry.key.toConversationDate())
                            .plus(entry.value.toConversationMessages(userId))
                    }
                    .flatten()
                val firstNewItemIndex = items.indexOfFirst { it is ConversationItem.Message && it.id == lastReadMessageId }
                val lastUserMessageIndex = items.indexOfLast { it is ConversationItem.Message.ConversationUserMessage }
                val readIndex = when (firstNewItemIndex != -1) {
                    true -> maxOf(firstNewItemIndex, lastUserMessageIndex)
                    false -> -1
                }

                val firstUnreadItemIndex = items.drop(readIndex + 1).indexOfFirst { it is ConversationItem.Message }
                    .takeIf { it != -1 }?.plus(readIndex) ?: items.lastIndex

                if (firstNewItemIndex.takeIf { it != -1 } == null || firstUnreadItemIndex == -1) return items
                if (items.indices.last == firstUnreadItemIndex) return items

                // Marker goes right before the first message after the last read or own message
                items.toMutableList().apply {
                    add(firstUnreadItemIndex + 1, ConversationItem.NewMessages)
                }
            }
        }
    }

    data class Params(
        val conversationId: String,
        val lastReadMessageId: String?,
        val force: Boolean = false,
    )

    private suspend fun List<ConversationMessages>.toConversationMessages(
        userId: String,
    ): List<ConversationItem> {
        val activeRole = settingsRepository.activeRole.first()
        val token = (settingsRepository.getTokens()[activeRole] ?: "")
        val schoolId = settingsRepository.currentSchoolId.first()
        return mapNotNull { item ->
            when (item.messageType) {
                "Text" -> when (item.createdBy == userId) {
                    true -> item.toConversationUserMessage()
                    false -> item.toConversationInterlocutorMessage()
                }
                "File" -> {
                    try {
                        val groups = item.params.toList().chunked(3)

                        val files = groups
                            .filter { it.getOrNull(0) == Constants.DEFAULT_ID }
                            .mapNotNull {
                                val id = it.getOrNull(0)
                                val name = it.getOrNull(1)

                                if (id != null && name != null) {
                                    ConversationItem.Message.File(
                                        id = id,
                                        filename = name,
                                        previewUrl = null,
                                        isActive = false,
                                    )
                                } else {
                                    null
                                }
                            }

                        val conversationFiles = conversationsRepository.getConversationMessageFiles(item.conversationId, item.id).map {
                            ConversationItem.Message.File(
                                id = it.id,
                                filename = it.name,
                                previewUrl = when (it.hasPreview) {
                                    true -> GlideUrl(
                                        String.format(
                                            ConversationItem.Message.PREVIEW_URL,
                                            it.conversationId,
                                            it.id,
                                            schoolId,
                                        ),
                                        LazyHeaders.Builder()
                                            .addHeader("ZUMO-API-VERSION", "2.0.0")
                                            .addHeader(AUTH_HEADER, token).build(),
                                    )
                                    false -> null
                                },
                                isActive = true,
                            )
                        }

                        when (item.createdBy == userId) {
                            true -> item.toConversationUserMessage(conversationFiles + files)
                            false -> item.toConversationInterlocutorMessage(conversationFiles + files)
                        }
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        null
                    }
                }
                "Notification" -> item.toConversationNotificationMessage()
                else -> null
            }
        }
    }
}
