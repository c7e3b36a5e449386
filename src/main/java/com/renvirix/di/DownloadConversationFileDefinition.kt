/*
 * Supplies Koin with a DownloadConversationFileUseCase whose two dependencies come from the scope
 * doing the resolving.
 */
package com.renvirix.di

import com.renvirix.domain.conversations.DownloadConversationFileUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object DownloadConversationFileDefinition : (Scope, DefinitionParameters) -> DownloadConversationFileUseCase {
    /**
     * Creation fails if either dependency type has no definition reachable from this scope.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = DownloadConversationFileUseCase(
        scope.get(),
        scope.get()
    )
}
