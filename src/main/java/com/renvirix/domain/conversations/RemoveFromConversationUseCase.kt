/*
 * Removes one participant from a conversation in the currently selected school, taking the
 * conversation id and participant id from a single ParticipantInfo value and the school id from
 * settings.
 */
package com.renvirix.domain.conversations

import com.renvirix.data.source.conversations.ConversationsRepository
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.ParticipantInfo
import com.renvirix.domain.model.Result
import kotlinx.coroutines.flow.first

class RemoveFromConversationUseCase(
    private val settingsRepository: SettingsRepository,
    private val conversationsRepository: ConversationsRepository,
) : BaseUseCase<Unit, RemoveFromConversationUseCase.Params>() {

    override suspend fun run(params: Params): Result<Unit> {
        val schoolId = settingsRepository.getCurrentSchoolId().first()
        // Named arguments tie each id to its parameter whatever order the repository declares them
        // in.
        conversationsRepository.removeParticipantFromConversation(
            conversationId = params.participantInfo.conversationId,
            schoolId = schoolId,
            participantId = params.participantInfo.participantId
        )
        return Result.Success.Empty
    }

    data class Params(
        val participantInfo: ParticipantInfo
    )
}
