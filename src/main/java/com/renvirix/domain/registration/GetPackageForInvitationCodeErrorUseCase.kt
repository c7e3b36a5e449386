package com.renvirix.domain.registration

import com.renvirix.data.source.registration.RegistrationRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result

/**
 * The package of the app that an invitation code belongs to, from the backend's refusal of that
 * code here (ApiErrors.Registration.INVALID_CODE_KEY_*).
 */
class GetPackageForInvitationCodeErrorUseCase(private val registrationRepository: RegistrationRepository) :
    BaseUseCase<String, GetPackageForInvitationCodeErrorUseCase.Params>() {

    override suspend fun run(params: Params): Result<String> =
        Result.Success.Value(registrationRepository.getPackageForInvitationCodeError(params.error))

    class Params(val error: String)
}
