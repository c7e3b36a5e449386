package com.renvirix.domain.registration

import com.renvirix.data.source.auth.AuthRepository
import com.renvirix.data.source.registration.RegistrationRepository
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result

/**
 * Adds the class of an invitation code to the signed-in user and keeps the tokens of the user's
 * roles, which then include the teacher role.
 */
class ConnectTeacherUseCase(
    private val registrationRepository: RegistrationRepository,
    private val authRepository: AuthRepository,
    private val settingsRepository: SettingsRepository
) : BaseUseCase<Unit, ConnectTeacherUseCase.Params>() {

    override suspend fun run(params: Params): Result<Unit> {
        registrationRepository.connectTeacher(params.invitationCode)
        settingsRepository.setTokens(authRepository.getLoginToken())
        return Result.Success.Empty
    }

    class Params(val invitationCode: String)
}
