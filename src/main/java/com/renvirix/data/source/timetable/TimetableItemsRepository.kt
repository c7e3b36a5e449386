package com.renvirix.data.source.timetable

import com.renvirix.data.entities.TimetableItems
import com.renvirix.data.source.timetable.local.TimetableItemsLocalDataSource
import com.renvirix.data.source.timetable.remote.TimetableItemsRemoteDataSource

interface TimetableItemsRepository {
    suspend fun getTimetableItems(schoolId: String, withSync: Boolean = false): List<TimetableItems>
}

/**
 * Reads the stored timetables of a school, and fetches them when asked to sync or none are stored.
 */
class RealTimetableItemsRepository(
    private val local: TimetableItemsLocalDataSource,
    private val remote: TimetableItemsRemoteDataSource
) : TimetableItemsRepository {

    override suspend fun getTimetableItems(schoolId: String, withSync: Boolean) =
        if (withSync) remote.getTimetableItems(schoolId)
        else local.getTimetableItems(schoolId).ifEmpty { remote.getTimetableItems(schoolId) }
}
