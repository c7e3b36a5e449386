package com.renvirix.data.source.timetable

import com.renvirix.data.source.timetable.local.TimetableItemsLocalDataSource
import com.renvirix.data.source.timetable.remote.TimetableItemsRemoteDataSource
import com.renvirix.presentation.model.timetable.ChooseTimetablesItem

interface TimetableItemsRepository {
    suspend fun getTimetables(schoolId: String, role: ChooseTimetablesItem.RoleType): List<ChooseTimetablesItem>
}

/**
 * The school's timetables for a role come from the backend; the copy stored last is shown when it
 * cannot be reached.
 */
class RealTimetableItemsRepository(
    private val local: TimetableItemsLocalDataSource,
    private val remote: TimetableItemsRemoteDataSource
) : TimetableItemsRepository {

    override suspend fun getTimetables(schoolId: String, role: ChooseTimetablesItem.RoleType) =
        runCatching { remote.getTimetables(schoolId, role) }.getOrElse { local.getTimetables(schoolId, role).ifEmpty { throw it } }
}
