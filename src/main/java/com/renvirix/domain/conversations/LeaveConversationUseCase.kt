/*
 * Leaves a conversation in the school currently selected in settings: the school id is read once,
 * then passed with the conversation id to the repository.
 */
package com.renvirix.domain.conversations

import com.renvirix.data.source.conversations.ConversationsRepository
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result
import kotlinx.coroutines.flow.first

class LeaveConversationUseCase(
    private val settingsRepository: SettingsRepository,
    private val conversationsRepository: ConversationsRepository,
) : BaseUseCase<Unit, LeaveConversationUseCase.Params>() {

    override suspend fun run(params: Params): Result<Unit> {
        // first() suspends until the settings flow emits one value, then stops collecting, so this
        // call uses only that one school id.
        val schoolId = settingsRepository.getCurrentSchoolId().first()
        conversationsRepository.leaveConversation(params.conversationId, schoolId)
        return Result.Success.Empty
    }

    data class Params(val conversationId: String)
}
