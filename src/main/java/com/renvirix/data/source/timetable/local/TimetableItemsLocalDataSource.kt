package com.renvirix.data.source.timetable.local

import com.renvirix.data.entities.TimetableItems
import com.renvirix.data.facades.PersistenceFacade

class TimetableItemsLocalDataSource(private val persistenceFacade: PersistenceFacade) {

    fun getTimetableItems(schoolId: String): List<TimetableItems> =
        persistenceFacade.getAll(KIND, TimetableItems::class.java, schoolId)

    companion object {
        const val KIND = "timetableItems"
    }
}
