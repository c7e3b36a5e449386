/*
 * Builds a GetConversationClassesUseCase for Koin from two dependencies looked up in the supplied
 * scope.
 */
package com.renvirix.di

import com.renvirix.domain.conversations.GetConversationClassesUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object GetConversationClassesDefinition : (Scope, DefinitionParameters) -> GetConversationClassesUseCase {
    /**
     * Reordering the constructor parameters needs no change here, since each get() type follows
     * its parameter.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = GetConversationClassesUseCase(
        scope.get(),
        scope.get()
    )
}
