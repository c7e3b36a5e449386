/*
 * Looks up a progress record by its id in the repository and returns it as a success Result.
 */
package com.renvirix.domain.conversations.smart_class

import com.renvirix.data.entities.ProgressObject
import com.renvirix.data.source.conversations.ConversationsRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result

class AddUserGroupToChatStatusUseCase(
    private val conversationsRepository: ConversationsRepository
) : BaseUseCase<ProgressObject, AddUserGroupToChatStatusUseCase.Params>() {

    override suspend fun run(params: Params): Result<ProgressObject> =
        Result.Success.Value(conversationsRepository.getProgress(params.progressId))

    /**
     * progressId names a ProgressObject, the same type that AddUserGroupToChatUseCase returns.
     */
    data class Params(val progressId: String)
}
