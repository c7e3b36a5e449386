/*
 * Logs in with email and password through the auth repository and returns an empty success once
 * that call completes without throwing.
 */
package com.renvirix.domain.auth

import com.renvirix.data.source.auth.AuthRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result

class LoginUseCase(
    private val authRepository: AuthRepository
) : BaseUseCase<Unit, LoginUseCase.Params>() {

    override suspend fun run(params: Params): Result<Unit> {
        authRepository.login(email = params.email, password = params.password)
        return Result.Success.Empty
    }

    data class Params(val email: String, val password: String)
}
