/*
 * Starts an SSO login for the given id through the auth repository, returning an empty success if
 * the call does not throw.
 */
package com.renvirix.domain.auth

import com.renvirix.data.source.auth.AuthRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result

class LoginWithSsoUseCase(
    private val repository: AuthRepository
) : BaseUseCase<Unit, LoginWithSsoUseCase.Params>() {

    override suspend fun run(params: Params): Result<Unit> {
        repository.loginWithSso(params.id)
        return Result.Success.Empty
    }

    data class Params(val id: String)
}
