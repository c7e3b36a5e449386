/*
 * Reads and writes pupils through the persistence facade under the kind "pupil", keyed by pupil
 * id; getPupil's result is nullable.
 */
package com.renvirix.data.source.pupils.local

import com.renvirix.data.entities.Pupil
import com.renvirix.data.facades.PersistenceFacade

/**
 * The stored pupils.
 */
class PupilsLocalDataSource(private val persistenceFacade: PersistenceFacade) {

    fun getPupil(pupilId: String): Pupil? = persistenceFacade.get(KIND, pupilId, Pupil::class.java)

    fun savePupil(pupil: Pupil) = persistenceFacade.save(KIND, pupil.id, pupil)

    private companion object {
        const val KIND = "pupil"
    }
}
