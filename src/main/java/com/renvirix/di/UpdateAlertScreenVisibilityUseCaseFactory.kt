package com.renvirix.di

import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.conversations.UpdateAlertScreenVisibilityUseCase
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

@Suppress("ktlint")
internal object UpdateAlertScreenVisibilityUseCaseFactory :
    Function2<Scope, DefinitionParameters, UpdateAlertScreenVisibilityUseCase>,
    Lambda<UpdateAlertScreenVisibilityUseCase>(2) {
    /**
     * Depends only on SettingsRepository, looked up without a qualifier; each call returns a new
     * use case built on whatever repository instance the scope supplies.
     */
    override fun invoke(p1: Scope, p2: DefinitionParameters) =
        UpdateAlertScreenVisibilityUseCase(
            p1.get<SettingsRepository>(
                qualifier = null,
                parameters = null
            )
        )
}
