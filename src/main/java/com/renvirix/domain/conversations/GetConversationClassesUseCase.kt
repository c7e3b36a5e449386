/*
 * Reads the current school id from settings, then asks the repository for the classes tied to the
 * given conversation in that school.
 */
package com.renvirix.domain.conversations

import com.renvirix.data.entities.SchoolClasses
import com.renvirix.data.source.conversations.ConversationsRepository
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result
import kotlinx.coroutines.flow.first

/**
 * The classes taking part in a conversation.
 */
class GetConversationClassesUseCase(
    private val settingsRepository: SettingsRepository,
    private val conversationsRepository: ConversationsRepository
) : BaseUseCase<List<SchoolClasses>, GetConversationClassesUseCase.Params>() {

    override suspend fun run(params: Params): Result<List<SchoolClasses>> {
        val schoolId = settingsRepository.getCurrentSchoolId().first()
        // The school id goes first and the conversation id second.
        // GetAllConversationClassesUseCase calls the same method with null in the second slot to
        // list every class.
        return Result.Success.Value(conversationsRepository.getConversationClasses(schoolId, params.conversationId))
    }

    data class Params(val conversationId: String)
}
