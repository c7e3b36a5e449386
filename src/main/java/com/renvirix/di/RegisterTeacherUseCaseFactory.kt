package com.renvirix.di

import com.renvirix.data.source.registration.RegistrationRepository
import com.renvirix.domain.registration.RegisterTeacherUseCase
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

@Suppress("ktlint")
internal object RegisterTeacherUseCaseFactory : Function2<Scope, DefinitionParameters, RegisterTeacherUseCase>,
    Lambda<RegisterTeacherUseCase>(2) {
    /**
     * Needs only the registration repository; a Koin error is raised when no unqualified binding
     * exists.
     */
    override fun invoke(p1: Scope, p2: DefinitionParameters) = RegisterTeacherUseCase(
        p1.get<RegistrationRepository>(qualifier = null, parameters = null)
    )
}
