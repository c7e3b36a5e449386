/*
 * Fetches Untis login data for a school and lesson id through the auth repository and returns it
 * wrapped as a success value.
 */
package com.renvirix.domain.auth

import com.renvirix.data.entities.LoginUntis
import com.renvirix.data.source.auth.AuthRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result

class GetUntisLoginDataUseCase(
    private val authRepository: AuthRepository
) : BaseUseCase<LoginUntis, GetUntisLoginDataUseCase.Params>() {

    override suspend fun run(params: Params): Result<LoginUntis> {
        val untisLoginResult: LoginUntis =
            authRepository.loadLoginUntisData(params.school, params.lessonId)
        return Result.Success.Value(value = untisLoginResult)
    }

    data class Params(val school: String, val lessonId: String)
}
