package com.renvirix.data.source.schoolclassesshort.local

import com.renvirix.data.entities.SchoolClassesShort
import com.renvirix.data.facades.PersistenceFacade

class SchoolClassesShortLocalDataSource(private val persistenceFacade: PersistenceFacade) {

    fun getSchoolClassesShort(schoolId: String): List<SchoolClassesShort> =
        persistenceFacade.getAll(KIND, SchoolClassesShort::class.java, schoolId)

    companion object {
        const val KIND = "schoolClassesShort"
    }
}
