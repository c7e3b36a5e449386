/*
 * Koin definition function that builds an IsTranslationAllowedByClassAdminUseCase from
 * SchoolClassRepository and SettingsRepository, both taken from the invoking scope.
 */
package com.renvirix.di

import com.renvirix.data.source.schoolclass.SchoolClassRepository
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.common.IsTranslationAllowedByClassAdminUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object IsTranslationAllowedByClassAdminUseCaseDefinition :
    Function2<Scope, DefinitionParameters, IsTranslationAllowedByClassAdminUseCase> {
    /**
     * SchoolClassRepository is passed first here, unlike IsTeamSchoolClassUseCase, so the argument
     * order must follow this constructor's parameter order, and a failed lookup aborts creation.
     */
    override fun invoke(scope: Scope, parametersHolder: DefinitionParameters) = IsTranslationAllowedByClassAdminUseCase(
        scope.get<SchoolClassRepository>(),
        scope.get<SettingsRepository>()
    )
}
