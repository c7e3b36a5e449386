/*
 * Builds a GetAlertScreenVisibilityUseCase backed only by the settings repository, fetched from
 * the Koin scope passed in. The object's Function2 shape lets it stand as the definition itself.
 */
package com.renvirix.di

import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.conversations.GetAlertScreenVisibilityUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object GetAlertScreenVisibilityUseCaseFactory :
    Function2<Scope, DefinitionParameters, GetAlertScreenVisibilityUseCase> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters) =
        GetAlertScreenVisibilityUseCase(
            scope.get<SettingsRepository>()
        )
}
