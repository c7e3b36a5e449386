/*
 * Builds a FoxServicesLocalDataSource for Koin by resolving the PersistenceFacade from the
 * supplied scope, so that facade must have a definition reachable from this scope.
 */
package com.renvirix.di

import com.renvirix.data.facades.PersistenceFacade
import com.renvirix.data.source.foxservices.local.FoxServicesLocalDataSource
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object FoxServicesLocalDataSourceDefinition : Function2<Scope, DefinitionParameters, FoxServicesLocalDataSource> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters) =
        FoxServicesLocalDataSource(scope.get(PersistenceFacade::class))
}
