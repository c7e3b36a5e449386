/*
 * Keeps tracking transactions and errors as entries of one persisted kind, each saved under its
 * own id. All entries are read back as raw JSON objects, so both types can be handled together.
 * Sending reads a snapshot of the log, posts it with the metadata in one request, and then deletes
 * only the entries in that snapshot.
 */
package com.renvirix.data.source.tracking

import com.google.gson.JsonObject
import com.renvirix.data.facades.PersistenceFacade
import com.renvirix.data.facades.RemoteFacade
import com.renvirix.data.model.tracking.TrackingError
import com.renvirix.data.model.tracking.TrackingMetadata
import com.renvirix.data.model.tracking.TrackingTransaction
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Keeps the tracking log in the local database; sending it posts the whole log and empties it.
 */
class RealTrackingRepository(
    private val persistenceFacade: PersistenceFacade,
    private val remoteFacade: RemoteFacade
) : TrackingRepository {

    private val service = remoteFacade.create(TrackingService::class.java)

    /**
     * Loads every stored entry just to count it, so the cost grows with the size of the log.
     */
    override suspend fun getCountOfElementsInLog(): Int =
        persistenceFacade.getAll(LOG, JsonObject::class.java).size

    override suspend fun writeTransactionToLog(transaction: TrackingTransaction) =
        persistenceFacade.save(LOG, transaction.id, transaction)

    override suspend fun writeErrorToLog(error: TrackingError) =
        persistenceFacade.save(LOG, error.id, error)

    override suspend fun sendLog(metadata: TrackingMetadata) {
        // This snapshot is what gets posted and then deleted, so entries saved after this read
        // stay for the next send.
        val log = persistenceFacade.getAll(LOG, JsonObject::class.java)
        remoteFacade.execute { service.sendLog(TrackingLog(metadata, log)) }
        // Deletion runs only after execute returns, so a failed post keeps the whole log. Each
        // stored object is expected to carry an id field holding the key it was saved under.
        log.forEach { persistenceFacade.delete(LOG, it.get("id").asString) }
    }

    /**
     * The request body: the caller's metadata plus the logged entries as they were stored.
     */
    private class TrackingLog(val metadata: TrackingMetadata, val events: List<JsonObject>)

    private interface TrackingService {
        @POST("api/tracking")
        suspend fun sendLog(@Body log: TrackingLog): Response<Unit>
    }

    companion object {
        const val LOG = "trackingLog"
    }
}
