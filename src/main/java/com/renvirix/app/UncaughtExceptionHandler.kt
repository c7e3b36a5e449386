/*
 * Reports each uncaught exception through TrackingClient and waits for that to finish. It then
 * passes the exception to the earlier handler, if one was given, which may end the process.
 */
package com.renvirix.app

import com.renvirix.tracking.TrackingClient
import kotlinx.coroutines.runBlocking

class UncaughtExceptionHandler(
	private val  defaultHandler: Thread.UncaughtExceptionHandler?,
	private val trackingClient: TrackingClient
): Thread.UncaughtExceptionHandler {

	override fun uncaughtException(t: Thread, e: Throwable) {
		runBlocking {
			trackingClient.trackError(t, e)
		}
		defaultHandler?.uncaughtException(t, e)
	}
}
