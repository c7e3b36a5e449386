/*
 * Fetches one conversation from the repository by id and maps the entity to ConversationInfo with
 * toConversationInfo before wrapping it in a success Result.
 */
package com.renvirix.domain.conversations

import com.renvirix.data.model.conversations.ConversationInfo
import com.renvirix.data.model.conversations.toConversationInfo
import com.renvirix.data.source.conversations.ConversationsRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result

/**
 * One conversation; force asks the backend instead of the local copy.
 */
class GetConversationByIdUseCase(
    private val conversationsRepository: ConversationsRepository
) : BaseUseCase<ConversationInfo, GetConversationByIdUseCase.Params>() {

    /**
     * No school id is read here. Only the id and the force flag reach the repository.
     */
    override suspend fun run(params: Params): Result<ConversationInfo> =
        Result.Success.Value(conversationsRepository.getConversationById(params.conversationId, params.force).toConversationInfo())

    data class Params(val conversationId: String, val force: Boolean)
}
