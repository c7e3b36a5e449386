/*
 * Requests a password reset for an email address, passes a language code along to the user
 * repository, and returns an empty success.
 */
package com.renvirix.domain.user

import com.renvirix.data.source.user.UserRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result

class RemindThePasswordUseCase(
    private val userRepository: UserRepository
) : BaseUseCase<Nothing, RemindThePasswordUseCase.Params>() {

    override suspend fun run(params: Params): Result.Success.Empty {
        userRepository.resetUserPassword(params.email, params.lang)
        return Result.Success.Empty
    }

    /**
     * Both values go to the repository unchanged, with no checks here.
     */
    data class Params(
        val email: String,
        val lang: String
    )
}
