/*
 * Produces a GetConversationAttachmentFilesPreviewUseCase from two scope-resolved dependencies,
 * through the (Scope, DefinitionParameters) function shape that Koin definitions use.
 */
package com.renvirix.di

import com.renvirix.domain.conversations.GetConversationAttachmentFilesPreviewUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object GetConversationAttachmentFilesPreviewDefinition :
    (Scope, DefinitionParameters) -> GetConversationAttachmentFilesPreviewUseCase {
    /**
     * The operator modifier lets callers invoke the object directly as a function.
     */
    override operator fun invoke(scope: Scope, parameters: DefinitionParameters) =
        GetConversationAttachmentFilesPreviewUseCase(
            scope.get(),
            scope.get(),
        )
}
