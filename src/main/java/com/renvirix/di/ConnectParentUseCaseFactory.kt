/*
 * Builds a ConnectParentUseCase from the registration, auth and settings repositories resolved in
 * the Koin scope it is given. Because the object is a Function2 over scope and parameters, the
 * object itself can serve as the definition.
 */
package com.renvirix.di

import com.renvirix.data.source.auth.AuthRepository
import com.renvirix.data.source.registration.RegistrationRepository
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.registration.ConnectParentUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ConnectParentUseCaseFactory : Function2<Scope, DefinitionParameters, ConnectParentUseCase> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = ConnectParentUseCase(
        scope.get<RegistrationRepository>(),
        scope.get<AuthRepository>(),
        scope.get<SettingsRepository>()
    )
}
