package com.renvirix.di

import com.renvirix.data.source.registration.RegistrationRepository
import com.renvirix.domain.registration.GetPackageForInvitationCodeErrorUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object GetPackageForInvitationCodeErrorUseCaseFactory :
    Function2<Scope, DefinitionParameters, GetPackageForInvitationCodeErrorUseCase> {
    /**
     * The repository comes from the scope Koin passes in; a missing binding fails only when
     * this runs.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) =
        GetPackageForInvitationCodeErrorUseCase(
            scope.get<RegistrationRepository>()
        )
}
