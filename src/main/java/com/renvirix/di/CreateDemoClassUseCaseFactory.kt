package com.renvirix.di

import com.renvirix.data.source.registration.RegistrationRepository
import com.renvirix.domain.registration.CreateDemoClassUseCase
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

@Suppress("ktlint")
internal object CreateDemoClassUseCaseFactory : Function2<Scope, DefinitionParameters, CreateDemoClassUseCase>,
    Lambda<CreateDemoClassUseCase>(2) {
    /**
     * Constructs a fresh use case on each call from the scope's unqualified RegistrationRepository
     * binding.
     */
    override fun invoke(p1: Scope, p2: DefinitionParameters) = CreateDemoClassUseCase(
        p1.get<RegistrationRepository>(qualifier = null, parameters = null)
    )
}
