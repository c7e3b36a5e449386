package com.renvirix.data.source.schoolclassesshort

import com.renvirix.data.entities.SchoolClassesShort
import com.renvirix.data.source.schoolclassesshort.local.SchoolClassesShortLocalDataSource
import com.renvirix.data.source.schoolclassesshort.remote.SchoolClassesShortRemoteDataSource

interface SchoolClassesShortRepository {
    suspend fun getSchoolClassesShort(schoolId: String, withSync: Boolean = false): List<SchoolClassesShort>
}

/**
 * Reads the stored classes of a school, and fetches them when asked to sync or none are stored.
 */
class RealSchoolClassesShortRepository(
    private val local: SchoolClassesShortLocalDataSource,
    private val remote: SchoolClassesShortRemoteDataSource
) : SchoolClassesShortRepository {

    override suspend fun getSchoolClassesShort(schoolId: String, withSync: Boolean) =
        if (withSync) remote.getSchoolClassesShort(schoolId)
        else local.getSchoolClassesShort(schoolId).ifEmpty { remote.getSchoolClassesShort(schoolId) }
}
