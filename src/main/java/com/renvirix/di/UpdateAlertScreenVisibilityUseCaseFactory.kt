/*
 * Builds an UpdateAlertScreenVisibilityUseCase on the settings repository from the Koin scope. Its
 * counterpart that reads the alert screen visibility uses the same dependency.
 */
package com.renvirix.di

import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.conversations.UpdateAlertScreenVisibilityUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object UpdateAlertScreenVisibilityUseCaseFactory :
    Function2<Scope, DefinitionParameters, UpdateAlertScreenVisibilityUseCase> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters) =
        UpdateAlertScreenVisibilityUseCase(
            scope.get<SettingsRepository>()
        )
}
