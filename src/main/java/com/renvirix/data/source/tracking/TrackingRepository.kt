package com.renvirix.data.source.tracking

import com.renvirix.data.model.tracking.TrackingError
import com.renvirix.data.model.tracking.TrackingMetadata
import com.renvirix.data.model.tracking.TrackingTransaction

/**
 * A log of tracked events and errors that outlives the process, sent to the backend in batches.
 */
interface TrackingRepository {
    suspend fun getCountOfElementsInLog(): Int

    suspend fun writeTransactionToLog(transaction: TrackingTransaction)

    suspend fun writeErrorToLog(error: TrackingError)

    suspend fun sendLog(metadata: TrackingMetadata)
}
