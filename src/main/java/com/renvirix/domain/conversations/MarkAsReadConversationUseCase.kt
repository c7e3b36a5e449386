/*
 * Marks a conversation as read for the currently selected school by reading the school id from
 * settings and handing it to the conversations repository.
 */
package com.renvirix.domain.conversations

import com.renvirix.data.source.conversations.ConversationsRepository
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result
import kotlinx.coroutines.flow.first

class MarkAsReadConversationUseCase(
    private val settingsRepository: SettingsRepository,
    private val conversationsRepository: ConversationsRepository,
) : BaseUseCase<Unit, MarkAsReadConversationUseCase.Params>() {

    override suspend fun run(params: Params): Result<Unit> {
        val schoolId = settingsRepository.getCurrentSchoolId().first()
        // Unlike the leave and open calls, the school id is passed first here.
        conversationsRepository.markAsReadConversation(schoolId, params.conversationId)
        return Result.Success.Empty
    }

    data class Params(val conversationId: String)
}
