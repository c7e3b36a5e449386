/*
 * Koin definition function that builds a GetOrganizationRoleUseCase from the SettingsRepository
 * that the invoking scope provides.
 */
package com.renvirix.di

import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.common.GetOrganizationRoleUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object GetOrganizationRoleUseCaseDefinition :
    Function2<Scope, DefinitionParameters, GetOrganizationRoleUseCase> {
    /**
     * Construction fails with the scope's resolution error if SettingsRepository is not registered
     * or visible from that scope.
     */
    override fun invoke(scope: Scope, parametersHolder: DefinitionParameters) = GetOrganizationRoleUseCase(
        scope.get<SettingsRepository>()
    )
}
