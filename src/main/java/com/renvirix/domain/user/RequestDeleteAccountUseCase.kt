/*
 * Sends an account removal request with login, password, reason and notes, and returns whether the
 * repository's response marks the removal as scheduled.
 */
package com.renvirix.domain.user

import com.renvirix.data.source.user.UserRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result

class RequestDeleteAccountUseCase(
    private val userRepository: UserRepository
) : BaseUseCase<Boolean, RequestDeleteAccountUseCase.Params>() {

    override suspend fun run(params: Params): Result<Boolean> {
        val response =
            userRepository.removeAccount(params.login, params.password, params.deleteReason, params.deleteNotes)

        // A false removalScheduled still comes back as a Success, so callers must read the boolean
        // to know the outcome.
        return Result.Success.Value(response.removalScheduled)
    }

    /**
     * Callers that give no notes send an empty string.
     */
    data class Params(
        val login: String,
        val password: String,
        val deleteReason: String,
        val deleteNotes: String = ""
    )
}
