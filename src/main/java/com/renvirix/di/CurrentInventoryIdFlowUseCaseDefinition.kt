/*
 * Koin definition function that builds a CurrentInventoryIdFlowUseCase from the SettingsRepository
 * that the calling scope resolves.
 */
package com.renvirix.di

import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.inventory.CurrentInventoryIdFlowUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object CurrentInventoryIdFlowUseCaseDefinition :
    Function2<Scope, DefinitionParameters, CurrentInventoryIdFlowUseCase> {
    /**
     * Each call constructs a use case around whatever SettingsRepository the scope returns, and
     * fails if none can be resolved.
     */
    override fun invoke(scope: Scope, parametersHolder: DefinitionParameters) = CurrentInventoryIdFlowUseCase(
        scope.get<SettingsRepository>()
    )
}
