package com.renvirix.di

import com.renvirix.data.source.registration.RegistrationRepository
import com.renvirix.domain.registration.GetPackageForInvitationCodeErrorUseCase
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

@Suppress("ktlint")
internal object GetPackageForInvitationCodeErrorUseCaseFactory :
    Function2<Scope, DefinitionParameters, GetPackageForInvitationCodeErrorUseCase>,
    Lambda<GetPackageForInvitationCodeErrorUseCase>(2) {
    /**
     * The repository comes from p1, the scope Koin passes in; a missing binding fails only when
     * this runs.
     */
    override fun invoke(p1: Scope, p2: DefinitionParameters) =
        GetPackageForInvitationCodeErrorUseCase(
            p1.get<RegistrationRepository>(qualifier = null, parameters = null)
        )
}
