/*
 * Constructs a GetConversationParticipantsUseCase for Koin, taking both constructor dependencies
 * from the scope in which it is resolved.
 */
package com.renvirix.di

import com.renvirix.domain.conversations.GetConversationParticipantsUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object GetConversationParticipantsDefinition : (Scope, DefinitionParameters) -> GetConversationParticipantsUseCase {
    /**
     * If either dependency has no definition, this call throws.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = GetConversationParticipantsUseCase(
        scope.get(),
        scope.get()
    )
}
