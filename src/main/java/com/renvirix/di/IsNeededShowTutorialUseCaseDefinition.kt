/*
 * Koin definition function that creates an IsNeededShowTutorialUseCase from the SettingsRepository
 * resolved in the invoking scope.
 */
package com.renvirix.di

import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.common.IsNeededShowTutorialUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object IsNeededShowTutorialUseCaseDefinition :
    Function2<Scope, DefinitionParameters, IsNeededShowTutorialUseCase> {
    /**
     * The use case receives the repository exactly as the scope returns it, and the call fails if
     * it cannot be resolved.
     */
    override fun invoke(scope: Scope, parametersHolder: DefinitionParameters) = IsNeededShowTutorialUseCase(
        scope.get<SettingsRepository>()
    )
}
