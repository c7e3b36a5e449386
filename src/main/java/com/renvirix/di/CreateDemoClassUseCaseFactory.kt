/*
 * Builds a CreateDemoClassUseCase whose only dependency, the registration repository, is resolved
 * from the Koin scope when this function runs rather than when the module loads.
 */
package com.renvirix.di

import com.renvirix.data.source.registration.RegistrationRepository
import com.renvirix.domain.registration.CreateDemoClassUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object CreateDemoClassUseCaseFactory : Function2<Scope, DefinitionParameters, CreateDemoClassUseCase> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = CreateDemoClassUseCase(
        scope.get<RegistrationRepository>()
    )
}
