/*
 * Reads the current school id and asks the repository to start the given chat there. The call
 * returns no data.
 */
package com.renvirix.domain.conversations.smart_class

import com.renvirix.data.source.conversations.ConversationsRepository
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result
import kotlinx.coroutines.flow.first

/**
 * Opens a smart-class chat to its members once its classes are in.
 */
class StartSmartClassChatUseCase(
    private val settingsRepository: SettingsRepository,
    private val conversationsRepository: ConversationsRepository
) : BaseUseCase<Unit, StartSmartClassChatUseCase.Params>() {

    override suspend fun run(params: Params): Result<Unit> {
        // The chat id goes first and the school id second, the same order that addUserGroupsToChat
        // uses.
        conversationsRepository.startSmartClassChat(params.chatId, settingsRepository.getCurrentSchoolId().first())
        return Result.Success.Empty
    }

    data class Params(val chatId: String)
}
