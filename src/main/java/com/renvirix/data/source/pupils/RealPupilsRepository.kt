package com.renvirix.data.source.pupils

import com.renvirix.data.source.cached
import com.renvirix.data.source.pupils.local.PupilsLocalDataSource
import com.renvirix.data.source.pupils.remote.PupilsRemoteDataSource

/**
 * A pupil is read from the local copy unless a sync is asked for or none is stored.
 */
class RealPupilsRepository(
    private val remote: PupilsRemoteDataSource,
    private val local: PupilsLocalDataSource
) : PupilsRepository {

    override suspend fun getPupil(pupilId: String, withSync: Boolean) =
        cached(withSync, { local.getPupil(pupilId) }) { remote.getPupil(pupilId).also(local::savePupil) }

    override suspend fun getPupilsOfClass(classId: String) = remote.getPupilsOfClass(classId)

    override suspend fun syncPupils(classId: String?, token: String) =
        remote.getPupils(classId, token).forEach(local::savePupil)
}
