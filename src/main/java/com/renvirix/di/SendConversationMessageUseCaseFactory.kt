package com.renvirix.di

import com.renvirix.data.source.conversations.ConversationsRepository
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.conversations.SendConversationMessageUseCase
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

@Suppress("ktlint")
internal object SendConversationMessageUseCaseFactory :
    Function2<Scope, DefinitionParameters, SendConversationMessageUseCase>,
    Lambda<SendConversationMessageUseCase>(2) {
    /**
     * Settings repository precedes conversations, as in mark-as-read; both resolve without a
     * qualifier, so only default bindings are used.
     */
    override fun invoke(p1: Scope, p2: DefinitionParameters) = SendConversationMessageUseCase(
        p1.get<SettingsRepository>(qualifier = null, parameters = null),
        p1.get<ConversationsRepository>(qualifier = null, parameters = null)
    )
}
