package com.renvirix.di

import com.renvirix.data.source.conversations.ConversationsRepository
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.conversations.HasUnreadConversationUseCase
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

@Suppress("ktlint")
internal object HasUnreadConversationUseCaseFactory :
    Function2<Scope, DefinitionParameters, HasUnreadConversationUseCase>,
    Lambda<HasUnreadConversationUseCase>(2) {
    /**
     * Conversations repository comes before settings, matching this constructor; each is looked up
     * unqualified in the scope Koin passes as p1.
     */
    override fun invoke(p1: Scope, p2: DefinitionParameters) =
        HasUnreadConversationUseCase(
            p1.get<ConversationsRepository>(qualifier = null, parameters = null),
            p1.get<SettingsRepository>(
                qualifier = null,
                parameters = null
            )
        )
}
