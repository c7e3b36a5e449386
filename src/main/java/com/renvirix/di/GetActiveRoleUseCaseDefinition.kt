/*
 * Koin definition function that creates a GetActiveRoleUseCase by resolving SettingsRepository
 * from the invoking scope.
 */
package com.renvirix.di

import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.common.GetActiveRoleUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object GetActiveRoleUseCaseDefinition :
    Function2<Scope, DefinitionParameters, GetActiveRoleUseCase> {
    /**
     * The use case receives the repository instance that the scope returns, and this call adds no
     * caching of its own.
     */
    override fun invoke(scope: Scope, parametersHolder: DefinitionParameters) = GetActiveRoleUseCase(
        scope.get<SettingsRepository>()
    )
}
