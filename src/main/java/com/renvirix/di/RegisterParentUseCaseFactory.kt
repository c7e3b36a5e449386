package com.renvirix.di

import com.renvirix.data.source.registration.RegistrationRepository
import com.renvirix.domain.registration.RegisterParentUseCase
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

@Suppress("ktlint")
internal object RegisterParentUseCaseFactory : Function2<Scope, DefinitionParameters, RegisterParentUseCase>,
    Lambda<RegisterParentUseCase>(2) {
    /**
     * Resolves the unqualified RegistrationRepository from the calling scope; each invocation
     * yields a fresh use case.
     */
    override fun invoke(p1: Scope, p2: DefinitionParameters) = RegisterParentUseCase(
        p1.get<RegistrationRepository>(qualifier = null, parameters = null)
    )
}
