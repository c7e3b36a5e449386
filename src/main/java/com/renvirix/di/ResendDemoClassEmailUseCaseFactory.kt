/*
 * Builds a ResendDemoClassEmailUseCase from the registration repository resolved in the Koin
 * scope. Resolution happens on each invocation, so an unbound repository only surfaces when this
 * use case is requested.
 */
package com.renvirix.di

import com.renvirix.data.source.registration.RegistrationRepository
import com.renvirix.domain.registration.ResendDemoClassEmailUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ResendDemoClassEmailUseCaseFactory :
    Function2<Scope, DefinitionParameters, ResendDemoClassEmailUseCase> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = ResendDemoClassEmailUseCase(
        scope.get<RegistrationRepository>()
    )
}
