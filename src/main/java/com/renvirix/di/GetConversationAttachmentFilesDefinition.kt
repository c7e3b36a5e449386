/*
 * Wires a GetConversationAttachmentFilesUseCase for Koin, the only definition here needing three
 * dependencies, all fetched from the given scope.
 */
package com.renvirix.di

import com.renvirix.domain.conversations.GetConversationAttachmentFilesUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object GetConversationAttachmentFilesDefinition : (Scope, DefinitionParameters) -> GetConversationAttachmentFilesUseCase {
    /**
     * The three get() calls resolve in order, and the constructor parameter at each position
     * decides its type.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = GetConversationAttachmentFilesUseCase(
        scope.get(),
        scope.get(),
        scope.get()
    )
}
