/*
 * Reads the timetable items stored under one kind and a parent key built from a school id and a
 * role. The remote timetable source writes under the same kind and key.
 */
package com.renvirix.data.source.timetable.local

import com.renvirix.data.facades.PersistenceFacade
import com.renvirix.presentation.model.timetable.ChooseTimetablesItem

/**
 * The stored timetables of a school for a role.
 */
class TimetableItemsLocalDataSource(private val persistenceFacade: PersistenceFacade) {

    fun getTimetables(schoolId: String, role: ChooseTimetablesItem.RoleType): List<ChooseTimetablesItem> =
        persistenceFacade.getAll(KIND, ChooseTimetablesItem::class.java, parent(schoolId, role))

    companion object {
        const val KIND = "timetable"

        // The key joins the school id and the role's string form with a slash, so each school and
        // role pair has its own stored set.
        fun parent(schoolId: String, role: ChooseTimetablesItem.RoleType) = "$schoolId/$role"
    }
}
