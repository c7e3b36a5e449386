/*
 * Reads classes through cached, saving each copy fetched from the backend, and makes every change
 * at the backend first, storing the class the backend returns. Because the save runs only after
 * the remote call returns, the local copy changes only with the backend's answer.
 */
package com.renvirix.data.source.schoolclass

import com.renvirix.data.entities.SchoolClasses
import com.renvirix.data.source.cached
import com.renvirix.data.source.schoolclass.local.SchoolClassLocalDataSource
import com.renvirix.data.source.schoolclass.remote.SchoolClassRemoteDataSource
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import java.io.File

/**
 * A class is read from the local copy unless a sync is asked for or none is stored; what the
 * backend answers to a change is stored.
 */
class RealSchoolClassRepository(
    private val remote: SchoolClassRemoteDataSource,
    private val local: SchoolClassLocalDataSource
) : SchoolClassRepository {

    override suspend fun getSchoolClassById(classId: String, withSync: Boolean) =
        cached(withSync, { local.getSchoolClass(classId) }) {
            remote.getSchoolClass(classId).also(local::saveSchoolClass)
        }

    /**
     * A cold flow: each collection calls getSchoolClassById again without a withSync argument and
     * emits its one result.
     */
    override fun getSchoolClassFlowById(classId: String) = flow { emit(getSchoolClassById(classId)) }

    /**
     * Emits a single Boolean, the class's isTeamClass.
     */
    override fun isTeamSchoolClass(classId: String) = getSchoolClassFlowById(classId).map { it.isTeamClass }

    override suspend fun updateSchoolClass(schoolClass: SchoolClasses) = local.saveSchoolClass(remote.updateSchoolClass(schoolClass))

    override suspend fun uploadClassLogo(classId: String, file: File) = local.saveSchoolClass(remote.uploadClassLogo(classId, file))

    override suspend fun deleteClassLogo(classId: String) = local.saveSchoolClass(remote.deleteClassLogo(classId))
}
