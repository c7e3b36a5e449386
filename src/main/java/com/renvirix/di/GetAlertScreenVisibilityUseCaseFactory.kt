package com.renvirix.di

import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.conversations.GetAlertScreenVisibilityUseCase
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

@Suppress("ktlint")
internal object GetAlertScreenVisibilityUseCaseFactory :
    Function2<Scope, DefinitionParameters, GetAlertScreenVisibilityUseCase>,
    Lambda<GetAlertScreenVisibilityUseCase>(2) {
    /**
     * Same settings dependency as the update variant, so both act on whichever SettingsRepository
     * the scope resolves.
     */
    override fun invoke(p1: Scope, p2: DefinitionParameters) =
        GetAlertScreenVisibilityUseCase(
            p1.get<SettingsRepository>(
                qualifier = null,
                parameters = null
            )
        )
}
