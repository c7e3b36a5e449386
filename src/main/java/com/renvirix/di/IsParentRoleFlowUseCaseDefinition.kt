/*
 * Koin definition function that constructs an IsParentRoleFlowUseCase, resolving its
 * SettingsRepository dependency from the calling scope.
 */
package com.renvirix.di

import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.common.IsParentRoleFlowUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object IsParentRoleFlowUseCaseDefinition :
    Function2<Scope, DefinitionParameters, IsParentRoleFlowUseCase> {
    /**
     * Each invocation passes the scope's SettingsRepository to a fresh constructor call, and a
     * failed lookup stops construction.
     */
    override fun invoke(scope: Scope, parametersHolder: DefinitionParameters) = IsParentRoleFlowUseCase(
        scope.get<SettingsRepository>()
    )
}
