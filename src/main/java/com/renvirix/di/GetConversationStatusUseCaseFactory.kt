/*
 * Builds a GetConversationStatusUseCase from the conversations and settings repositories found in
 * the Koin scope.
 */
package com.renvirix.di

import com.renvirix.data.source.conversations.ConversationsRepository
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.conversations.GetConversationStatusUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object GetConversationStatusUseCaseFactory :
    Function2<Scope, DefinitionParameters, GetConversationStatusUseCase> {
    /**
     * The conversations repository is passed first and settings second, following the
     * constructor's positional order.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) =
        GetConversationStatusUseCase(
            scope.get<ConversationsRepository>(),
            scope.get<SettingsRepository>()
        )
}
