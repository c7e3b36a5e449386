/*
 * Builds a MarkAsReadConversationUseCase from the settings and conversations repositories in the
 * Koin scope.
 */
package com.renvirix.di

import com.renvirix.data.source.conversations.ConversationsRepository
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.conversations.MarkAsReadConversationUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object MarkAsReadConversationUseCaseFactory :
    Function2<Scope, DefinitionParameters, MarkAsReadConversationUseCase> {
    /**
     * Settings goes first here, the reverse of the conversation status and list factories,
     * matching this constructor's parameter order.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) =
        MarkAsReadConversationUseCase(
            scope.get<SettingsRepository>(),
            scope.get<ConversationsRepository>()
        )
}
