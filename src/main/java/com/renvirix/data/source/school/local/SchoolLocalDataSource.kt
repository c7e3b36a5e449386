/*
 * Reads and writes schools through the persistence facade under the kind "school", keyed by school
 * id; getSchool's result is nullable.
 */
package com.renvirix.data.source.school.local

import com.renvirix.data.entities.Schools
import com.renvirix.data.facades.PersistenceFacade

/**
 * The stored schools.
 */
class SchoolLocalDataSource(private val persistenceFacade: PersistenceFacade) {

    fun getSchool(schoolId: String): Schools? = persistenceFacade.get(KIND, schoolId, Schools::class.java)

    fun saveSchool(school: Schools) = persistenceFacade.save(KIND, school.id, school)

    private companion object {
        const val KIND = "school"
    }
}
