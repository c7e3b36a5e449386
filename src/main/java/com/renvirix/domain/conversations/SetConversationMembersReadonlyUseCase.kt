/*
 * Reads the current school id and passes it, with the conversation id and the read-only flag, to
 * the repository's setMembersReadonly.
 */
package com.renvirix.domain.conversations

import com.renvirix.data.source.conversations.ConversationsRepository
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result
import kotlinx.coroutines.flow.first

/**
 * Lets the members of a conversation only read it, or write again.
 */
class SetConversationMembersReadonlyUseCase(
    private val settingsRepository: SettingsRepository,
    private val conversationsRepository: ConversationsRepository
) : BaseUseCase<Unit, SetConversationMembersReadonlyUseCase.Params>() {

    override suspend fun run(params: Params): Result<Unit> {
        val schoolId = settingsRepository.getCurrentSchoolId().first()
        // The argument order here is conversation id, school id, flag. sendMessage and sendFiles
        // put the school id first.
        conversationsRepository.setMembersReadonly(params.conversationId, schoolId, params.isReadOnly)
        return Result.Success.Empty
    }

    data class Params(val conversationId: String, val isReadOnly: Boolean)
}
