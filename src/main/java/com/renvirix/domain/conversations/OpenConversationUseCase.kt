/*
 * Opens a conversation under the school currently chosen in settings, reading that school id once
 * before calling the repository.
 */
package com.renvirix.domain.conversations

import com.renvirix.data.source.conversations.ConversationsRepository
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result
import kotlinx.coroutines.flow.first

class OpenConversationUseCase(
    private val settingsRepository: SettingsRepository,
    private val conversationsRepository: ConversationsRepository,
) : BaseUseCase<Unit, OpenConversationUseCase.Params>() {

    override suspend fun run(params: Params): Result<Unit> {
        val schoolId = settingsRepository.getCurrentSchoolId().first()
        conversationsRepository.openConversation(params.conversationId, schoolId)
        // Success is returned with no payload; exceptions from the settings read or the repository
        // call are not caught in this method.
        return Result.Success.Empty
    }

    data class Params(val conversationId: String)
}
