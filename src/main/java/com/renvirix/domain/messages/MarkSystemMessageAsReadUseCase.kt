package com.renvirix.domain.messages

import com.renvirix.data.source.systemMessages.SystemMessagesRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result

/**
 * Tells the backend that the user has read a system message, so it is not shown again.
 */
class MarkSystemMessageAsReadUseCase(
    private val systemMessagesRepository: SystemMessagesRepository
) : BaseUseCase<Unit, MarkSystemMessageAsReadUseCase.Params>() {

    override suspend fun run(params: Params): Result<Unit> {
        systemMessagesRepository.markSystemMessageAsRead(params.id)
        return Result.Success.Empty
    }

    class Params(val id: String)
}
