/*
 * Supplies Koin with a TimetableItemsRepository built from the local and remote timetable data
 * sources resolved in the same scope.
 */
package com.renvirix.di

import com.renvirix.data.source.timetable.RealTimetableItemsRepository
import com.renvirix.data.source.timetable.TimetableItemsRepository
import com.renvirix.data.source.timetable.local.TimetableItemsLocalDataSource
import com.renvirix.data.source.timetable.remote.TimetableItemsRemoteDataSource
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object TimetableItemsRepositoryDefinition : Function2<Scope, DefinitionParameters, TimetableItemsRepository> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): TimetableItemsRepository =
        RealTimetableItemsRepository(scope.get(TimetableItemsLocalDataSource::class), scope.get(TimetableItemsRemoteDataSource::class))
}
