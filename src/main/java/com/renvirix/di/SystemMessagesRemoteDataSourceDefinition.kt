/*
 * Builds a SystemMessagesRemoteDataSource for Koin from facades looked up in the given scope.
 */
package com.renvirix.di

import com.renvirix.data.facades.PersistenceFacade
import com.renvirix.data.facades.RemoteFacade
import com.renvirix.data.source.systemMessages.remote.SystemMessagesRemoteDataSource
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object SystemMessagesRemoteDataSourceDefinition : Function2<Scope, DefinitionParameters, SystemMessagesRemoteDataSource> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters) =
        SystemMessagesRemoteDataSource(scope.get(PersistenceFacade::class), scope.get(RemoteFacade::class))
}
