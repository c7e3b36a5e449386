package com.renvirix.data.source.schoolclass

import com.renvirix.data.source.cached
import com.renvirix.data.source.schoolclass.local.SchoolClassLocalDataSource
import com.renvirix.data.source.schoolclass.remote.SchoolClassRemoteDataSource
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map

/**
 * A class is read from the local copy unless a sync is asked for or none is stored.
 */
class RealSchoolClassRepository(
    private val remote: SchoolClassRemoteDataSource,
    private val local: SchoolClassLocalDataSource
) : SchoolClassRepository {

    override suspend fun getSchoolClassById(classId: String, withSync: Boolean) =
        cached(withSync, { local.getSchoolClass(classId) }) {
            remote.getSchoolClass(classId).also(local::saveSchoolClass)
        }

    override fun getSchoolClassFlowById(classId: String) = flow { emit(getSchoolClassById(classId)) }

    override fun isTeamSchoolClass(classId: String) = getSchoolClassFlowById(classId).map { it.isTeamClass }
}
