/*
 * Supplies Koin with a SystemMessagesRepository that combines the local and remote system message
 * data sources resolved from the same scope.
 */
package com.renvirix.di

import com.renvirix.data.source.systemMessages.RealSystemMessagesRepository
import com.renvirix.data.source.systemMessages.SystemMessagesRepository
import com.renvirix.data.source.systemMessages.local.SystemMessagesLocalDataSource
import com.renvirix.data.source.systemMessages.remote.SystemMessagesRemoteDataSource
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object SystemMessagesRepositoryDefinition : Function2<Scope, DefinitionParameters, SystemMessagesRepository> {
    /**
     * The result is typed as the repository interface; the local source is passed before the
     * remote one, and each is created through its own registered definition.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): SystemMessagesRepository =
        RealSystemMessagesRepository(scope.get(SystemMessagesLocalDataSource::class), scope.get(SystemMessagesRemoteDataSource::class))
}
