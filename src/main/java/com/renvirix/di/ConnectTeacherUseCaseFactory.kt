package com.renvirix.di

import com.renvirix.data.source.auth.AuthRepository
import com.renvirix.data.source.registration.RegistrationRepository
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.registration.ConnectTeacherUseCase
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Needs the same three repositories as the parent variant, resolved in constructor order.
 */
@Suppress("ktlint")
internal object ConnectTeacherUseCaseFactory : Function2<Scope, DefinitionParameters, ConnectTeacherUseCase>,
    Lambda<ConnectTeacherUseCase>(2) {
    /**
     * Each call constructs a new use case; this object keeps no instance between calls.
     */
    override fun invoke(p1: Scope, p2: DefinitionParameters) = ConnectTeacherUseCase(
        p1.get<RegistrationRepository>(qualifier = null, parameters = null),
        p1.get<AuthRepository>(qualifier = null, parameters = null),
        p1.get<SettingsRepository>(qualifier = null, parameters = null)
    )
}
