/*
 * Creates a SchoolClassesShortLocalDataSource for Koin, passing it the PersistenceFacade looked up
 * in the given scope, which must therefore be able to resolve that facade.
 */
package com.renvirix.di

import com.renvirix.data.facades.PersistenceFacade
import com.renvirix.data.source.schoolclassesshort.local.SchoolClassesShortLocalDataSource
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object SchoolClassesShortLocalDataSourceDefinition : Function2<Scope, DefinitionParameters, SchoolClassesShortLocalDataSource> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters) =
        SchoolClassesShortLocalDataSource(scope.get(PersistenceFacade::class))
}
