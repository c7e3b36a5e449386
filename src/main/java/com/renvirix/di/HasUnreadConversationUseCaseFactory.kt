package com.renvirix.di

import com.renvirix.data.source.conversations.ConversationsRepository
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.conversations.HasUnreadConversationUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object HasUnreadConversationUseCaseFactory :
    Function2<Scope, DefinitionParameters, HasUnreadConversationUseCase> {
    /**
     * Conversations repository comes before settings, matching this constructor; each is looked up
     * unqualified in the scope Koin passes in.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) =
        HasUnreadConversationUseCase(
            scope.get<ConversationsRepository>(),
            scope.get<SettingsRepository>()
        )
}
