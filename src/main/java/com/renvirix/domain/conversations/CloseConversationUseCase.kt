/*
 * Closes a conversation in the school currently chosen in settings. It reads that school's id once
 * from the settings flow and passes it to the repository along with the conversation id.
 */
package com.renvirix.domain.conversations

import com.renvirix.data.source.conversations.ConversationsRepository
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result
import kotlinx.coroutines.flow.first

class CloseConversationUseCase(
    private val settingsRepository: SettingsRepository,
    private val conversationsRepository: ConversationsRepository,
) : BaseUseCase<Unit, CloseConversationUseCase.Params>() {

    override suspend fun run(params: Params): Result<Unit> {
        // first() suspends until the settings flow emits, then uses only that one value. The
        // school id goes after the conversation id here.
        conversationsRepository.closeConversation(params.conversationId, settingsRepository.getCurrentSchoolId().first())
        return Result.Success.Empty
    }

    data class Params(val conversationId: String)
}
