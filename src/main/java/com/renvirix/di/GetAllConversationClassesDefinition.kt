/*
 * Creates a GetAllConversationClassesUseCase on demand, drawing its two collaborators from the
 * scope that Koin passes in.
 */
package com.renvirix.di

import com.renvirix.domain.conversations.GetAllConversationClassesUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object GetAllConversationClassesDefinition : (Scope, DefinitionParameters) -> GetAllConversationClassesUseCase {
    /**
     * Every call constructs a new instance from whatever the scope returns.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = GetAllConversationClassesUseCase(
        scope.get(),
        scope.get()
    )
}
