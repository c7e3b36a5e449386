/*
 * Reads and saves single school classes through the persistence facade under one kind, keyed by
 * class id.
 */
package com.renvirix.data.source.schoolclass.local

import com.renvirix.data.entities.SchoolClasses
import com.renvirix.data.facades.PersistenceFacade

/**
 * The stored school classes.
 */
class SchoolClassLocalDataSource(private val persistenceFacade: PersistenceFacade) {

    fun getSchoolClass(classId: String): SchoolClasses? = persistenceFacade.get(KIND, classId, SchoolClasses::class.java)

    /**
     * Keyed by the class's own id, which is the same classId that getSchoolClass looks up, so a
     * saved class can be read back by that id.
     */
    fun saveSchoolClass(schoolClass: SchoolClasses) = persistenceFacade.save(KIND, schoolClass.id, schoolClass)

    private companion object {
        const val KIND = "schoolClass"
    }
}
