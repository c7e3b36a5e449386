/*
 * Creates a SystemMessagesLocalDataSource for Koin, giving it the PersistenceFacade resolved from
 * the supplied scope, which must have that facade available.
 */
package com.renvirix.di

import com.renvirix.data.facades.PersistenceFacade
import com.renvirix.data.source.systemMessages.local.SystemMessagesLocalDataSource
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object SystemMessagesLocalDataSourceDefinition : Function2<Scope, DefinitionParameters, SystemMessagesLocalDataSource> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters) =
        SystemMessagesLocalDataSource(scope.get(PersistenceFacade::class))
}
