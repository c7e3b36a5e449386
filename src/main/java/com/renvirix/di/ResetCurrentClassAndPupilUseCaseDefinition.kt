/*
 * Koin definition function that creates a ResetCurrentClassAndPupilUseCase around the
 * SettingsRepository supplied by the invoking scope.
 */
package com.renvirix.di

import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.common.ResetCurrentClassAndPupilUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ResetCurrentClassAndPupilUseCaseDefinition :
    Function2<Scope, DefinitionParameters, ResetCurrentClassAndPupilUseCase> {
    /**
     * The repository comes straight from the scope lookup, so a missing binding raises the
     * resolution error here.
     */
    override fun invoke(scope: Scope, parametersHolder: DefinitionParameters) = ResetCurrentClassAndPupilUseCase(
        scope.get<SettingsRepository>()
    )
}
