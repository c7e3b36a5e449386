/*
 * Sends each event to TrackEventUseCase on the given scope. From that use case's callback, it
 * starts SendLogUseCase once the returned count reaches BATCH_SIZE. Errors go straight to
 * TrackErrorUseCase and suspend the caller until it returns.
 */
package com.renvirix.tracking

import com.renvirix.domain.model.Result
import com.renvirix.domain.tracking.SendLogUseCase
import com.renvirix.domain.tracking.TrackErrorUseCase
import com.renvirix.domain.tracking.TrackEventUseCase
import kotlinx.coroutines.CoroutineScope

/**
 * Records events and errors in the tracking log and sends the log once it holds a batch.
 */
class TrackingClient(
    private val scope: CoroutineScope,
    private val trackEventUseCase: TrackEventUseCase,
    private val trackErrorUseCase: TrackErrorUseCase,
    private val sendLogUseCase: SendLogUseCase
) {

    fun trackEvent(event: TrackingEvent) {
        trackEventUseCase(scope, TrackEventUseCase.Params(event)) { result ->
            val count = (result as? Result.Success.Value)?.value ?: 0
            // A count of 19 does nothing, while 20 or more starts a send. Because the check is >=,
            // any count above 20 sends as well.
            if (count >= BATCH_SIZE) sendLogUseCase(scope, SendLogUseCase.Params())
        }
    }

    suspend fun trackError(thread: Thread, throwable: Throwable) {
        trackErrorUseCase(TrackErrorUseCase.Params(thread, throwable))
    }

    companion object {
        const val BATCH_SIZE = 20
    }
}
