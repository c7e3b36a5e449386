/*
 * Builds a SetConversationMembersReadonlyUseCase from repositories resolved in the Koin scope it
 * receives. Settings is passed first and conversations second, following the constructor's
 * parameter order, and each lookup is unqualified.
 */
package com.renvirix.di

import com.renvirix.data.source.conversations.ConversationsRepository
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.conversations.SetConversationMembersReadonlyUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object SetConversationMembersReadonlyUseCaseFactory :
    Function2<Scope, DefinitionParameters, SetConversationMembersReadonlyUseCase> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters) =
        SetConversationMembersReadonlyUseCase(
            scope.get<SettingsRepository>(),
            scope.get<ConversationsRepository>()
        )
}
