package com.renvirix.domain.registration

import com.renvirix.data.source.registration.RegistrationRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result

/**
 * Asks for a demo class for someone without an invitation code; its access is sent by email.
 */
class CreateDemoClassUseCase(private val registrationRepository: RegistrationRepository) :
    BaseUseCase<Unit, CreateDemoClassUseCase.Params>() {

    override suspend fun run(params: Params): Result<Unit> {
        registrationRepository.createDemoClass(params.email)
        return Result.Success.Empty
    }

    class Params(val email: String)
}
