/*
 * Reads and replaces each school's list of services through PersistenceFacade under one kind,
 * passing the school id to both calls.
 */
package com.renvirix.data.source.foxservices.local

import com.renvirix.data.entities.FoxServices
import com.renvirix.data.facades.PersistenceFacade

/**
 * The services of each school, kept locally.
 */
class FoxServicesLocalDataSource(private val persistenceFacade: PersistenceFacade) {

    fun getServices(schoolId: String): List<FoxServices> =
        persistenceFacade.getAll(KIND, FoxServices::class.java, schoolId)

    /**
     * Each service is keyed by its id.
     */
    fun saveServices(schoolId: String, services: List<FoxServices>) =
        persistenceFacade.replaceAll(KIND, schoolId, services) { it.id }

    private companion object {
        const val KIND = "foxServices"
    }
}
