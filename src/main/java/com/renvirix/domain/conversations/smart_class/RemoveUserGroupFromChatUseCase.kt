/*
 * Takes a SmartClassChatClassParticipantInfo and asks the repository to remove that entry's user
 * group from its conversation in the current school.
 */
package com.renvirix.domain.conversations.smart_class

import com.renvirix.data.source.conversations.ConversationsRepository
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result
import com.renvirix.domain.model.SmartClassChatClassParticipantInfo
import kotlinx.coroutines.flow.first

/**
 * Removes a class from a smart-class chat; its members leave the chat with it.
 */
class RemoveUserGroupFromChatUseCase(
    private val settingsRepository: SettingsRepository,
    private val conversationsRepository: ConversationsRepository
) : BaseUseCase<Unit, RemoveUserGroupFromChatUseCase.Params>() {

    override suspend fun run(params: Params): Result<Unit> {
        // with puts the info in scope, so conversationId and userGroupId below are its properties.
        // The school id still comes from settings, not from the info.
        with(params.info) {
            conversationsRepository.removeUserGroupFromChat(conversationId, settingsRepository.getCurrentSchoolId().first(), userGroupId)
        }
        return Result.Success.Empty
    }

    data class Params(val info: SmartClassChatClassParticipantInfo)
}
