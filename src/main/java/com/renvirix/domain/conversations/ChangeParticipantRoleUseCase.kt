/*
 * Swaps one participant's role between two values and sends the new role to the repository,
 * together with the current school id read once from settings.
 */
package com.renvirix.domain.conversations

import com.renvirix.data.entities.ConversationUserRole
import com.renvirix.data.source.conversations.ConversationsRepository
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.ParticipantInfo
import com.renvirix.domain.model.Result
import kotlinx.coroutines.flow.first

/**
 * Makes an admin a member and anyone else an admin.
 */
class ChangeParticipantRoleUseCase(
    private val settingsRepository: SettingsRepository,
    private val conversationsRepository: ConversationsRepository,
) : BaseUseCase<Unit, ChangeParticipantRoleUseCase.Params>() {

    override suspend fun run(params: Params): Result<Unit> {
        val info = params.participantInfo
        val role = if (info.role == ConversationUserRole.ADMIN) ConversationUserRole.MEMBER else ConversationUserRole.ADMIN
        // The new role goes to the repository as its enum name string, for example "MEMBER". The
        // school id is the first value the settings flow emits at the time of the call.
        conversationsRepository.changeParticipantRole(
            info.conversationId, settingsRepository.getCurrentSchoolId().first(), info.participantId, role.name
        )
        // run does not catch failures from the repository call, so they leave this method instead
        // of becoming a Result here.
        return Result.Success.Empty
    }

    data class Params(val participantInfo: ParticipantInfo)
}
