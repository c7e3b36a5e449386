/*
 * Registers through SSO with the given id via the auth repository and returns the resulting
 * SsoRegister as a success value; repository exceptions are not caught here.
 */
package com.renvirix.domain.auth

import com.renvirix.data.entities.SsoRegister
import com.renvirix.data.source.auth.AuthRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result

class RegisterWithSsoUseCase(
    private val repository: AuthRepository
) : BaseUseCase<SsoRegister, RegisterWithSsoUseCase.Params>() {

    override suspend fun run(params: Params): Result<SsoRegister> {
        val ssoRegister: SsoRegister = repository.registerWithSso(params.id)
        return Result.Success.Value(value = ssoRegister)
    }

    data class Params(val id: String)
}
