/*
 * Creates a UserLocalDataSource for Koin, passing it the PersistenceFacade resolved from the given
 * scope.
 */
package com.renvirix.di

import com.renvirix.data.facades.PersistenceFacade
import com.renvirix.data.source.user.local.UserLocalDataSource
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object UserLocalDataSourceDefinition : Function2<Scope, DefinitionParameters, UserLocalDataSource> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters) =
        UserLocalDataSource(scope.get(PersistenceFacade::class))
}
