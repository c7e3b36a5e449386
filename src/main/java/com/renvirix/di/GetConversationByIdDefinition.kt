/*
 * Gives Koin a GetConversationByIdUseCase built around a single dependency taken from the
 * resolving scope.
 */
package com.renvirix.di

import com.renvirix.domain.conversations.GetConversationByIdUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object GetConversationByIdDefinition : (Scope, DefinitionParameters) -> GetConversationByIdUseCase {
    /**
     * The lone get() infers its type from the sole constructor parameter.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = GetConversationByIdUseCase(
        scope.get()
    )
}
