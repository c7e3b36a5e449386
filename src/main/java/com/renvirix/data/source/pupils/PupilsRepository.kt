package com.renvirix.data.source.pupils

import com.renvirix.data.entities.Pupil

interface PupilsRepository {
    suspend fun getPupil(pupilId: String, withSync: Boolean): Pupil

    suspend fun getPupilsOfClass(classId: String): List<Pupil>
}
