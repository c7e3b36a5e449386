/*
 * Builds a CreateConversationUseCase for Koin, resolving both constructor arguments from the
 * requesting scope.
 */
package com.renvirix.di

import com.renvirix.domain.conversations.CreateConversationUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object CreateConversationDefinition : (Scope, DefinitionParameters) -> CreateConversationUseCase {
    /**
     * Each get() takes its type from the constructor parameter it fills.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = CreateConversationUseCase(
        scope.get(),
        scope.get()
    )
}
