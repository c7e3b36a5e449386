/*
 * Builds a RegisterParentUseCase whose single dependency, the registration repository, is looked
 * up in the Koin scope handed to this definition function.
 */
package com.renvirix.di

import com.renvirix.data.source.registration.RegistrationRepository
import com.renvirix.domain.registration.RegisterParentUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object RegisterParentUseCaseFactory : Function2<Scope, DefinitionParameters, RegisterParentUseCase> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = RegisterParentUseCase(
        scope.get<RegistrationRepository>()
    )
}
