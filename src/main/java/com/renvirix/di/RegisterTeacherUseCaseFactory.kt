/*
 * Builds a RegisterTeacherUseCase from the registration repository in the given Koin scope. This
 * is the same single-repository wiring used for parent registration and demo class creation.
 */
package com.renvirix.di

import com.renvirix.data.source.registration.RegistrationRepository
import com.renvirix.domain.registration.RegisterTeacherUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object RegisterTeacherUseCaseFactory : Function2<Scope, DefinitionParameters, RegisterTeacherUseCase> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = RegisterTeacherUseCase(
        scope.get<RegistrationRepository>()
    )
}
