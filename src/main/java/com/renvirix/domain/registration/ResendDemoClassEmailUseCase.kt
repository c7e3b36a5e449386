/*
 * Asks the registration repository to send the demo-class email again to the given address, and
 * returns Empty.
 */
package com.renvirix.domain.registration

import com.renvirix.data.source.registration.RegistrationRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result

class ResendDemoClassEmailUseCase(private val registrationRepository: RegistrationRepository) :
    BaseUseCase<Unit, ResendDemoClassEmailUseCase.Params>() {

    override suspend fun run(params: Params): Result<Unit> {
        registrationRepository.resendDemoClassEmail(params.email)
        return Result.Success.Empty
    }

    class Params(val email: String)
}
