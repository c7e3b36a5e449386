/*
 * Gets a login code generated by the user repository and wraps it in a successful value result.
 */
package com.renvirix.domain.user

import com.renvirix.data.source.user.UserRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result

class GetSupportLoginCodeUseCase(
    private val userRepository: UserRepository
) : BaseUseCase<String, GetSupportLoginCodeUseCase.Params>() {

    override suspend fun run(params: Params): Result<String> {
        return Result.Success.Value(userRepository.generateLoginCode())
    }

    /**
     * Carries no data; the code needs no input.
     */
    class Params
}
