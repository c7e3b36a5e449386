/*
 * Reads and replaces the news entries stored for one school, using the school id as scope under a
 * single kind.
 */
package com.renvirix.data.source.schoolinfo.local

import com.renvirix.data.facades.PersistenceFacade
import com.renvirix.data.model.schoolinfo.SchoolInfo

/**
 * The stored news of each school.
 */
class SchoolInfoLocalDataSource(private val persistenceFacade: PersistenceFacade) {

    fun getSchoolInfoList(schoolId: String): List<SchoolInfo> =
        persistenceFacade.getAll(KIND, SchoolInfo::class.java, schoolId)

    /**
     * Replaces the school's stored entries with items. The school id is the scope, and each item
     * is keyed by its own id.
     */
    fun replaceSchoolInfoList(schoolId: String, items: List<SchoolInfo>) =
        persistenceFacade.replaceAll(KIND, schoolId, items) { it.id }

    private companion object {
        const val KIND = "schoolInfo"
    }
}
