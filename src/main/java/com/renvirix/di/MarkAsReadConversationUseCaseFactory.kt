package com.renvirix.di

import com.renvirix.data.source.conversations.ConversationsRepository
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.conversations.MarkAsReadConversationUseCase
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

@Suppress("ktlint")
internal object MarkAsReadConversationUseCaseFactory :
    Function2<Scope, DefinitionParameters, MarkAsReadConversationUseCase>,
    Lambda<MarkAsReadConversationUseCase>(2) {
    /**
     * Settings comes first here, unlike the conversation queries; the order must track this
     * constructor's parameter list.
     */
    override fun invoke(p1: Scope, p2: DefinitionParameters) =
        MarkAsReadConversationUseCase(
            p1.get<SettingsRepository>(
                qualifier = null,
                parameters = null
            ),
            p1.get<ConversationsRepository>(qualifier = null, parameters = null)
        )
}
