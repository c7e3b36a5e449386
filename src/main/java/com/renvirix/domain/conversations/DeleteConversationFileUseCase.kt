/*
 * Deletes one attachment from a conversation in the school currently chosen in settings, then
 * returns an empty success once the repository call completes.
 */
package com.renvirix.domain.conversations

import com.renvirix.data.source.conversations.ConversationsRepository
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result
import kotlinx.coroutines.flow.first

class DeleteConversationFileUseCase(
    private val settingsRepository: SettingsRepository,
    private val conversationsRepository: ConversationsRepository,
) : BaseUseCase<Unit, DeleteConversationFileUseCase.Params>() {

    override suspend fun run(params: Params): Result<Unit> {
        // The school id goes last here, after the conversation and attachment ids; first()
        // suspends until the settings flow emits, so the delete waits for a school id.
        conversationsRepository.deleteAttachment(
            params.conversationId,
            params.attachmentId,
            settingsRepository.getCurrentSchoolId().first()
        )
        return Result.Success.Empty
    }

    data class Params(
        val conversationId: String,
        val attachmentId: String
    )
}
