package com.renvirix.domain.registration

import com.renvirix.data.source.auth.AuthRepository
import com.renvirix.data.source.registration.RegistrationRepository
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result

/**
 * Adds the child of an invitation code to the signed-in user and keeps the tokens of the user's
 * roles, which then include the parent role.
 */
class ConnectParentUseCase(
    private val registrationRepository: RegistrationRepository,
    private val authRepository: AuthRepository,
    private val settingsRepository: SettingsRepository
) : BaseUseCase<Unit, ConnectParentUseCase.Params>() {

    override suspend fun run(params: Params): Result<Unit> {
        registrationRepository.connectParent(params.code, params.relationshipId, params.isRelationshipNew)
        settingsRepository.setTokens(authRepository.getLoginToken())
        return Result.Success.Empty
    }

    class Params(val code: String, val relationshipId: String?, val isRelationshipNew: Boolean)
}
