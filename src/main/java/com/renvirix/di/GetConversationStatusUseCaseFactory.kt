package com.renvirix.di

import com.renvirix.data.source.conversations.ConversationsRepository
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.conversations.GetConversationStatusUseCase
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

@Suppress("ktlint")
internal object GetConversationStatusUseCaseFactory :
    Function2<Scope, DefinitionParameters, GetConversationStatusUseCase>,
    Lambda<GetConversationStatusUseCase>(2) {
    /**
     * Same dependency pair and order as the unread check; a missing binding for either throws when
     * this factory runs.
     */
    override fun invoke(p1: Scope, p2: DefinitionParameters) =
        GetConversationStatusUseCase(
            p1.get<ConversationsRepository>(qualifier = null, parameters = null),
            p1.get<SettingsRepository>(
                qualifier = null,
                parameters = null
            )
        )
}
