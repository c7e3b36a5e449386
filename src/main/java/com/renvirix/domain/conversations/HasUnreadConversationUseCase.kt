/*
 * Asks the repository whether the current school holds unread conversations and wraps the Boolean
 * in a success Result.
 */
package com.renvirix.domain.conversations

import com.renvirix.data.source.conversations.ConversationsRepository
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result
import kotlinx.coroutines.flow.first

/**
 * Whether the user has unread conversations in the current school.
 */
class HasUnreadConversationUseCase(
    private val conversationsRepository: ConversationsRepository,
    private val settingsRepository: SettingsRepository
) : BaseUseCase<Boolean, HasUnreadConversationUseCase.Params>() {

    /**
     * The school id is the first value the settings flow emits. If the school changes after this
     * call, the answer does not reflect the change.
     */
    override suspend fun run(params: Params): Result<Boolean> =
        Result.Success.Value(conversationsRepository.hasUnreadConversations(settingsRepository.getCurrentSchoolId().first()))

    class Params
}
