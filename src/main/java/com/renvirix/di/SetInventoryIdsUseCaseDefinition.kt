/*
 * Koin definition function that builds a SetInventoryIdsUseCase from SettingsRepository and
 * SchoolClassRepository, both resolved from the calling scope.
 */
package com.renvirix.di

import com.renvirix.data.source.schoolclass.SchoolClassRepository
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.common.SetInventoryIdsUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object SetInventoryIdsUseCaseDefinition :
    Function2<Scope, DefinitionParameters, SetInventoryIdsUseCase> {
    /**
     * SettingsRepository is passed first and SchoolClassRepository second, and these arguments
     * must follow the constructor's parameter order; either failed lookup aborts construction.
     */
    override fun invoke(scope: Scope, parametersHolder: DefinitionParameters) = SetInventoryIdsUseCase(
        scope.get<SettingsRepository>(),
        scope.get<SchoolClassRepository>()
    )
}
