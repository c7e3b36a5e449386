/*
 * Koin definition function that assembles an IsTeamSchoolClassUseCase from SettingsRepository and
 * SchoolClassRepository, both resolved from the calling scope.
 */
package com.renvirix.di

import com.renvirix.data.source.schoolclass.SchoolClassRepository
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.schoolclass.IsTeamSchoolClassUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object IsTeamSchoolClassUseCaseDefinition :
    Function2<Scope, DefinitionParameters, IsTeamSchoolClassUseCase> {
    /**
     * The arguments are positional, with SettingsRepository first and SchoolClassRepository
     * second, which differs from the order in the class-admin translation definition.
     */
    override fun invoke(scope: Scope, parametersHolder: DefinitionParameters) = IsTeamSchoolClassUseCase(
        scope.get<SettingsRepository>(),
        scope.get<SchoolClassRepository>()
    )
}
