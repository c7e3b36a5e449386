/*
 * Koin definition function that constructs an IsTranslationAllowedBySchoolAdminUseCase from
 * SchoolRepository and SettingsRepository resolved in the calling scope.
 */
package com.renvirix.di

import com.renvirix.data.source.school.SchoolRepository
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.common.IsTranslationAllowedBySchoolAdminUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object IsTranslationAllowedBySchoolAdminUseCaseDefinition :
    Function2<Scope, DefinitionParameters, IsTranslationAllowedBySchoolAdminUseCase> {
    /**
     * The arguments are positional, with SchoolRepository first, matching the constructor's
     * parameter order; both bindings must be resolvable or construction throws.
     */
    override fun invoke(scope: Scope, parametersHolder: DefinitionParameters) = IsTranslationAllowedBySchoolAdminUseCase(
        scope.get<SchoolRepository>(),
        scope.get<SettingsRepository>()
    )
}
