/*
 * Asks the backend whether the stored session is still valid and returns its login response.
 */
package com.renvirix.domain.auth

import com.renvirix.data.remote.beans.LoginResponse
import com.renvirix.data.source.auth.AuthRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result

/**
 * Asks the backend whether the stored session is still valid.
 */
class CheckTokenUseCase(private val authRepository: AuthRepository) : BaseUseCase<LoginResponse, CheckTokenUseCase.Params>() {

    /**
     * BaseUseCase.invoke turns any exception from checkToken into a Result.Failure, so this only
     * builds the success case.
     */
    override suspend fun run(params: Params): Result<LoginResponse> = Result.Success.Value(authRepository.checkToken())

    class Params
}
