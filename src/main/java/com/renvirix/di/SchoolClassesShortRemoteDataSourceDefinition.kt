/*
 * Builds a SchoolClassesShortRemoteDataSource for Koin from two facades resolved in the given
 * scope.
 */
package com.renvirix.di

import com.renvirix.data.facades.PersistenceFacade
import com.renvirix.data.facades.RemoteFacade
import com.renvirix.data.source.schoolclassesshort.remote.SchoolClassesShortRemoteDataSource
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object SchoolClassesShortRemoteDataSourceDefinition : Function2<Scope, DefinitionParameters, SchoolClassesShortRemoteDataSource> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters) =
        SchoolClassesShortRemoteDataSource(scope.get(PersistenceFacade::class), scope.get(RemoteFacade::class))
}
