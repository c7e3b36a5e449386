/*
 * Koin definition function that builds a GetSchoolInfoItemAttachmentsUseCase from two
 * scope-resolved dependencies, SettingsRepository and Gson.
 */
package com.renvirix.di

import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.schoolinfo.GetSchoolInfoItemAttachmentsUseCase
import com.google.gson.Gson
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object GetSchoolInfoItemAttachmentsUseCaseDefinition :
    Function2<Scope, DefinitionParameters, GetSchoolInfoItemAttachmentsUseCase> {
    /**
     * The arguments are positional, so SettingsRepository must come first and Gson second to match
     * the constructor; either failed lookup aborts creation.
     */
    override fun invoke(scope: Scope, parametersHolder: DefinitionParameters) = GetSchoolInfoItemAttachmentsUseCase(
        scope.get<SettingsRepository>(),
        scope.get<Gson>()
    )
}
