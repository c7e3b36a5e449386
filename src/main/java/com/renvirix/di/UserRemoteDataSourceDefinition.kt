/*
 * Builds a UserRemoteDataSource for Koin from facades resolved in the supplied scope.
 */
package com.renvirix.di

import com.renvirix.data.facades.PersistenceFacade
import com.renvirix.data.facades.RemoteFacade
import com.renvirix.data.source.user.remote.UserRemoteDataSource
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object UserRemoteDataSourceDefinition : Function2<Scope, DefinitionParameters, UserRemoteDataSource> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters) =
        UserRemoteDataSource(scope.get(RemoteFacade::class), scope.get(PersistenceFacade::class))
}
