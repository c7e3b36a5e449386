package com.renvirix.di

import com.renvirix.data.source.auth.AuthRepository
import com.renvirix.data.source.registration.RegistrationRepository
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.registration.ConnectParentUseCase
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin definition function; the arity of 2 in Lambda matches the Scope and DefinitionParameters
 * arguments.
 */
@Suppress("ktlint")
internal object ConnectParentUseCaseFactory : Function2<Scope, DefinitionParameters, ConnectParentUseCase>,
    Lambda<ConnectParentUseCase>(2) {
    /**
     * Unqualified lookups fail if any of the three repositories lacks a default binding.
     */
    override fun invoke(p1: Scope, p2: DefinitionParameters) = ConnectParentUseCase(
        p1.get<RegistrationRepository>(qualifier = null, parameters = null),
        p1.get<AuthRepository>(qualifier = null, parameters = null),
        p1.get<SettingsRepository>(qualifier = null, parameters = null)
    )
}
