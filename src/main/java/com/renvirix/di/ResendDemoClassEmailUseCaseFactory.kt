package com.renvirix.di

import com.renvirix.data.source.registration.RegistrationRepository
import com.renvirix.domain.registration.ResendDemoClassEmailUseCase
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

@Suppress("ktlint")
internal object ResendDemoClassEmailUseCaseFactory :
    Function2<Scope, DefinitionParameters, ResendDemoClassEmailUseCase>,
    Lambda<ResendDemoClassEmailUseCase>(2) {
    /**
     * Resolves RegistrationRepository from the given scope without a qualifier or parameters.
     */
    override fun invoke(p1: Scope, p2: DefinitionParameters) = ResendDemoClassEmailUseCase(
        p1.get<RegistrationRepository>(qualifier = null, parameters = null)
    )
}
