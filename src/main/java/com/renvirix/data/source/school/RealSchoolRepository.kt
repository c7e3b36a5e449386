package com.renvirix.data.source.school

import com.renvirix.data.entities.Schools
import com.renvirix.data.source.cached
import com.renvirix.data.source.school.local.SchoolLocalDataSource
import com.renvirix.data.source.school.remote.SchoolRemoteDataSource

/**
 * A school is read from the local copy unless a sync is asked for or none is stored; its change
 * request flag always comes from the backend.
 */
class RealSchoolRepository(
    private val remote: SchoolRemoteDataSource,
    private val local: SchoolLocalDataSource
) : SchoolRepository {

    override suspend fun getSchoolById(schoolId: String, withSync: Boolean): Schools? =
        cached(withSync, { local.getSchool(schoolId) }) { remote.getSchool(schoolId).also(local::saveSchool) }

    override suspend fun hasChangeRequest(schoolId: String) = getSchoolById(schoolId, true)?.hasChangeRequest == true

    override suspend fun findUniventionSchools(searchText: String) = remote.findSsoSchools("univention", searchText)

    override suspend fun findUntisSchools(searchText: String) = remote.findSsoSchools("untis", searchText)
}
