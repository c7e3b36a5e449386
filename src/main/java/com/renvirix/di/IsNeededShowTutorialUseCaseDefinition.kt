package com.renvirix.di

import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.common.IsNeededShowTutorialUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Resolves SettingsRepository from the scope on each call; parametersHolder is never read.
 */
internal object IsNeededShowTutorialUseCaseDefinition :
    Function2<Scope, DefinitionParameters, IsNeededShowTutorialUseCase> {
    override fun invoke(_this: Scope, parametersHolder: DefinitionParameters) = IsNeededShowTutorialUseCase(
        _this.get<SettingsRepository>()
    )
}
