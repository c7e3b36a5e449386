/*
 * Reads the current school id, loads that school's conversations from the repository, and maps
 * each entity to ConversationInfo in the repository's order.
 */
package com.renvirix.domain.conversations

import com.renvirix.data.model.conversations.ConversationInfo
import com.renvirix.data.model.conversations.toConversationInfo
import com.renvirix.data.source.conversations.ConversationsRepository
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result
import kotlinx.coroutines.flow.first

/**
 * The current school's conversations of pages 1 to pageNumber, synced from the backend first when
 * withSync.
 */
class GetConversationsUseCase(
    private val conversationsRepository: ConversationsRepository,
    private val settingsRepository: SettingsRepository
) : BaseUseCase<List<ConversationInfo>, GetConversationsUseCase.Params>() {

    override suspend fun run(params: Params): Result<List<ConversationInfo>> {
        val schoolId = settingsRepository.getCurrentSchoolId().first()
        // withSync and pageNumber go to the repository untouched. No bounds check is made on
        // pageNumber here, so for example 0 or a negative number reaches the repository as it is.
        val conversations = conversationsRepository.getConversations(schoolId, params.withSync, params.pageNumber)
        // An empty list from the repository gives an empty success.
        return Result.Success.Value(conversations.map { it.toConversationInfo() })
    }

    data class Params(val withSync: Boolean, val pageNumber: Int)
}
