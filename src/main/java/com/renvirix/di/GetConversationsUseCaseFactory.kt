package com.renvirix.di

import com.renvirix.data.source.conversations.ConversationsRepository
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.conversations.GetConversationsUseCase
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

@Suppress("ktlint")
internal object GetConversationsUseCaseFactory :
    Function2<Scope, DefinitionParameters, GetConversationsUseCase>,
    Lambda<GetConversationsUseCase>(2) {
    /**
     * Arguments follow the constructor order, conversations repository first and then settings;
     * the mark-as-read and send use cases take them reversed.
     */
    override fun invoke(p1: Scope, p2: DefinitionParameters) =
        GetConversationsUseCase(
            p1.get<ConversationsRepository>(qualifier = null, parameters = null),
            p1.get<SettingsRepository>(
                qualifier = null,
                parameters = null
            )
        )
}
