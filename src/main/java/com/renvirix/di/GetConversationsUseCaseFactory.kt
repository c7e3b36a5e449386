/*
 * Builds a GetConversationsUseCase, resolving the conversations repository and then the settings
 * repository from the Koin scope it receives. A lookup with no matching definition makes Koin
 * throw here.
 */
package com.renvirix.di

import com.renvirix.data.source.conversations.ConversationsRepository
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.conversations.GetConversationsUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object GetConversationsUseCaseFactory :
    Function2<Scope, DefinitionParameters, GetConversationsUseCase> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters) =
        GetConversationsUseCase(
            scope.get<ConversationsRepository>(),
            scope.get<SettingsRepository>()
        )
}
