/*
 * Koin definition function that creates an IsTeacherRoleUseCase by resolving SettingsRepository
 * from the scope that calls it.
 */
package com.renvirix.di

import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.common.IsTeacherRoleUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object IsTeacherRoleUseCaseDefinition :
    Function2<Scope, DefinitionParameters, IsTeacherRoleUseCase> {
    /**
     * The constructor takes the resolved repository directly, and this call neither wraps nor
     * transforms it.
     */
    override fun invoke(scope: Scope, parametersHolder: DefinitionParameters) = IsTeacherRoleUseCase(
        scope.get<SettingsRepository>()
    )
}
