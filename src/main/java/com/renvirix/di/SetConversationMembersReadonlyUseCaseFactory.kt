package com.renvirix.di

import com.renvirix.data.source.conversations.ConversationsRepository
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.conversations.SetConversationMembersReadonlyUseCase
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

@Suppress("ktlint")
internal object SetConversationMembersReadonlyUseCaseFactory :
    Function2<Scope, DefinitionParameters, SetConversationMembersReadonlyUseCase>,
    Lambda<SetConversationMembersReadonlyUseCase>(2) {
    /**
     * Settings comes before conversations, the same order as the send use case; each invocation
     * builds a new instance from the scope's default bindings.
     */
    override fun invoke(p1: Scope, p2: DefinitionParameters) =
        SetConversationMembersReadonlyUseCase(
            p1.get<SettingsRepository>(
                qualifier = null,
                parameters = null
            ),
            p1.get<ConversationsRepository>(qualifier = null, parameters = null)
        )
}
