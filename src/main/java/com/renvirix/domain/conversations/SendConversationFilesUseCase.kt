/*
 * Reads the current school id, then hands the conversation id, message text and attachment files
 * to the repository's sendFiles in one call.
 */
package com.renvirix.domain.conversations

import com.renvirix.data.entities.AttachmentFile
import com.renvirix.data.source.conversations.ConversationsRepository
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result
import kotlinx.coroutines.flow.first

/**
 * Uploads files to a conversation as one message, with its text.
 */
class SendConversationFilesUseCase(
    private val settingsRepository: SettingsRepository,
    private val conversationsRepository: ConversationsRepository
) : BaseUseCase<Unit, SendConversationFilesUseCase.Params>() {

    override suspend fun run(params: Params): Result<Unit> {
        val schoolId = settingsRepository.getCurrentSchoolId().first()
        // The whole list goes in a single call. It is neither split nor checked here, so an empty
        // list or empty text reaches the repository as it is.
        conversationsRepository.sendFiles(schoolId, params.conversationId, params.text, params.files)
        return Result.Success.Empty
    }

    /**
     * files are AttachmentFile entries, the same type that GetConversationAttachmentFilesUseCase
     * builds from downloads.
     */
    data class Params(val conversationId: String, val text: String, val files: List<AttachmentFile>)
}
