/*
 * Lists a conversation's files for the current school and turns each one into a
 * ConversationItem.Message.File. Its preview comes from the attachmentPreview extension on
 * settings.
 */
package com.renvirix.domain.conversations

import com.renvirix.data.source.conversations.ConversationsRepository
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.ConversationItem
import com.renvirix.domain.model.Result
import kotlinx.coroutines.flow.first

/**
 * All attachments of a conversation with their previews, without downloading them.
 */
class GetConversationAttachmentFilesPreviewUseCase(
    private val settingsRepository: SettingsRepository,
    private val conversationsRepository: ConversationsRepository
) : BaseUseCase<List<ConversationItem.Message.File>, GetConversationAttachmentFilesPreviewUseCase.Params>() {

    override suspend fun run(params: Params): Result<List<ConversationItem.Message.File>> {
        val schoolId = settingsRepository.getCurrentSchoolId().first()
        // The map runs one item after another. For each attachment, attachmentPreview suspends to
        // read the school id and the active role's token, and it gives null when hasPreview is
        // false.
        return Result.Success.Value(conversationsRepository.getConversationFiles(params.conversationId, schoolId).map {
            // Every file built here gets true as its fourth argument.
            ConversationItem.Message.File(it.id, it.name, settingsRepository.attachmentPreview(it), true)
        })
    }

    data class Params(val conversationId: String)
}
