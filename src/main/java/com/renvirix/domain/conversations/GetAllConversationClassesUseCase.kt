/*
 * Reads the current school id and returns the repository's class list for that school, with no
 * conversation id, as a success Result.
 */
package com.renvirix.domain.conversations

import com.renvirix.data.entities.SchoolClasses
import com.renvirix.data.source.conversations.ConversationsRepository
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result
import kotlinx.coroutines.flow.first

/**
 * The classes of the current school that a conversation can take in.
 */
class GetAllConversationClassesUseCase(
    private val settingsRepository: SettingsRepository,
    private val conversationsRepository: ConversationsRepository
) : BaseUseCase<List<SchoolClasses>, GetAllConversationClassesUseCase.Params>() {

    /**
     * Passing null as the conversation id is the only difference from
     * GetConversationClassesUseCase, which calls the same repository method with a real id.
     */
    override suspend fun run(params: Params): Result<List<SchoolClasses>> =
        Result.Success.Value(conversationsRepository.getConversationClasses(settingsRepository.getCurrentSchoolId().first(), null))

    class Params
}
