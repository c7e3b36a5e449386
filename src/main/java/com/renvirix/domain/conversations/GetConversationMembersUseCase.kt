/*
 * Returns the repository's ParticipantInfo list for a conversation as a success Result, unchanged.
 */
package com.renvirix.domain.conversations

import com.renvirix.data.source.conversations.ConversationsRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.ParticipantInfo
import com.renvirix.domain.model.Result

/**
 * The members of a conversation with their roles.
 */
class GetConversationMembersUseCase(
    private val conversationsRepository: ConversationsRepository
) : BaseUseCase<List<ParticipantInfo>, GetConversationMembersUseCase.Params>() {

    /**
     * No school id is read here; the conversation id alone selects the members. An empty list
     * passes through as an empty success.
     */
    override suspend fun run(params: Params): Result<List<ParticipantInfo>> =
        Result.Success.Value(conversationsRepository.getConversationMembers(params.conversationId))

    data class Params(val conversationId: String)
}
