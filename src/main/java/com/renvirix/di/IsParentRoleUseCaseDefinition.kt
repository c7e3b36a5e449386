/*
 * Koin definition function that builds an IsParentRoleUseCase from the SettingsRepository that the
 * invoking scope resolves.
 */
package com.renvirix.di

import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.common.IsParentRoleUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object IsParentRoleUseCaseDefinition :
    Function2<Scope, DefinitionParameters, IsParentRoleUseCase> {
    /**
     * If the scope has no SettingsRepository binding, the get call throws before the use case
     * exists.
     */
    override fun invoke(scope: Scope, parametersHolder: DefinitionParameters) = IsParentRoleUseCase(
        scope.get<SettingsRepository>()
    )
}
