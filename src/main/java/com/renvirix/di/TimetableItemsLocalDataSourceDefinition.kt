/*
 * Creates a TimetableItemsLocalDataSource for Koin from the PersistenceFacade resolved in the
 * supplied scope, which therefore must be able to provide that facade.
 */
package com.renvirix.di

import com.renvirix.data.facades.PersistenceFacade
import com.renvirix.data.source.timetable.local.TimetableItemsLocalDataSource
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object TimetableItemsLocalDataSourceDefinition : Function2<Scope, DefinitionParameters, TimetableItemsLocalDataSource> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters) =
        TimetableItemsLocalDataSource(scope.get(PersistenceFacade::class))
}
