/*
 * Builds a TimetableItemsRemoteDataSource for Koin from facades resolved in the given scope.
 */
package com.renvirix.di

import com.renvirix.data.facades.PersistenceFacade
import com.renvirix.data.facades.RemoteFacade
import com.renvirix.data.source.timetable.remote.TimetableItemsRemoteDataSource
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object TimetableItemsRemoteDataSourceDefinition : Function2<Scope, DefinitionParameters, TimetableItemsRemoteDataSource> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters) =
        TimetableItemsRemoteDataSource(scope.get(RemoteFacade::class), scope.get(PersistenceFacade::class))
}
