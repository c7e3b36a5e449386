/*
 * Creates a conversation in the school currently chosen in settings and returns the new
 * conversation's id as a successful result.
 */
package com.renvirix.domain.conversations

import com.renvirix.data.source.conversations.ConversationsRepository
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result
import kotlinx.coroutines.flow.first

class CreateConversationUseCase(
    private val settingsRepository: SettingsRepository,
    private val conversationsRepository: ConversationsRepository,
) : BaseUseCase<String, CreateConversationUseCase.Params>() {

    override suspend fun run(params: Params): Result<String> {
        // The school id is read first, then passed ahead of topic, notes and user ids in that
        // order; only the id of the returned conversation is kept.
        return Result.Success.Value(
            conversationsRepository.createConversation(
                settingsRepository.getCurrentSchoolId().first(),
                params.topic,
                params.notes,
                params.userIds
            ).id
        )
    }

    data class Params(
        val topic: String,
        val notes: String,
        val userIds: List<String>
    )
}
