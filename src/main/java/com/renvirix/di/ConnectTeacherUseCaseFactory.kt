/*
 * Builds a ConnectTeacherUseCase from the same three repositories as the parent variant, in the
 * same order: registration, auth and settings, each fetched unqualified from the Koin scope.
 */
package com.renvirix.di

import com.renvirix.data.source.auth.AuthRepository
import com.renvirix.data.source.registration.RegistrationRepository
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.registration.ConnectTeacherUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ConnectTeacherUseCaseFactory : Function2<Scope, DefinitionParameters, ConnectTeacherUseCase> {
    /**
     * Each call constructs a new use case, and Koin throws here if any of the three repositories
     * has no definition.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = ConnectTeacherUseCase(
        scope.get<RegistrationRepository>(),
        scope.get<AuthRepository>(),
        scope.get<SettingsRepository>()
    )
}
