/*
 * Koin definition function that constructs a CurrentLanguageFlowUseCase, taking its only
 * dependency, SettingsRepository, from the scope that invokes it.
 */
package com.renvirix.di

import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.common.CurrentLanguageFlowUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object CurrentLanguageFlowUseCaseDefinition :
    Function2<Scope, DefinitionParameters, CurrentLanguageFlowUseCase> {
    /**
     * If the scope cannot resolve a SettingsRepository, the get call throws and no use case is
     * built.
     */
    override fun invoke(scope: Scope, parametersHolder: DefinitionParameters) = CurrentLanguageFlowUseCase(
        scope.get<SettingsRepository>()
    )
}
