package com.renvirix.data.source.pupils

import com.renvirix.data.entities.Pupil

interface PupilsRepository {
    suspend fun getPupil(pupilId: String, withSync: Boolean): Pupil

    suspend fun getPupilsOfClass(classId: String): List<Pupil>

    /** Stores the pupils (of one class, or all) that the session of the token sees. */
    suspend fun syncPupils(classId: String?, token: String)
}
