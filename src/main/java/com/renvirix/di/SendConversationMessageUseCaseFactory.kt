/*
 * Builds a SendConversationMessageUseCase from the settings and conversations repositories in the
 * Koin scope.
 */
package com.renvirix.di

import com.renvirix.data.source.conversations.ConversationsRepository
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.conversations.SendConversationMessageUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object SendConversationMessageUseCaseFactory :
    Function2<Scope, DefinitionParameters, SendConversationMessageUseCase> {
    /**
     * Settings precedes conversations to match the constructor, as in the mark-as-read factory;
     * each repository is looked up unqualified.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = SendConversationMessageUseCase(
        scope.get<SettingsRepository>(),
        scope.get<ConversationsRepository>()
    )
}
