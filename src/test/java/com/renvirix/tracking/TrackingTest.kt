/*
 * Checks that a screen view and a crash both land in the tracking log, and that the whole log is
 * uploaded to the backend and cleared locally once the registration screen is paused and stopped.
 * The log is read through TrackingRepository and the upload through the backend's trackingLogs
 * collection, and both are polled with waitUntil because the upload completes after stop()
 * returns.
 */
package com.renvirix.tracking

import com.renvirix.AppTest
import com.renvirix.data.source.tracking.TrackingRepository
import com.renvirix.presentation.screen.registration.RegistrationActivity
import java.io.IOException
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

class TrackingTest : AppTest() {

    /**
     * Reads the log count synchronously so that it can be polled inside waitUntil and compared
     * directly in assertions.
     */
    private fun logSize() = runBlocking { koin<TrackingRepository>().getCountOfElementsInLog() }

    @Test
    fun eventsAndCrashesAreLoggedAndTheLogIsSentWhenTheAppLeaves() {
        login()
        val screen = Robolectric.buildActivity(RegistrationActivity::class.java).setup()
        waitUntil { logSize() == 1 }
        // Calls the installed handler directly instead of throwing, so the test thread keeps
        // running; the assertion right after it has no wait, so the crash must already be logged
        // by then, taking the count from 1 to 2.
        Thread.getDefaultUncaughtExceptionHandler()!!
            .uncaughtException(Thread.currentThread(), IllegalStateException("boom", IOException("disk full")))
        assertEquals(2, logSize())

        screen.pause().stop()
        // The stand-in has the log before the app, told so, empties its own.
        waitUntil { synchronized(backend) { backend.collection("trackingLogs").size() } == 1 && logSize() == 0 }
        // Entries with a name are taken as the screen event and the entry without one as the
        // crash; single() fails the test unless exactly one of each was uploaded.
        val (event, error) = synchronized(backend) { backend.collection("trackingLogs")[0].asJsonObject.getAsJsonArray("events") }
            .map { it.asJsonObject }.partition { it.has("name") }.let { it.first.single() to it.second.single() }
        assertEquals("Registration", event["name"].asString)
        assertEquals("user-teacher", event.getAsJsonObject("context").getAsJsonObject("user")["id"].asString)
        val exception = error.getAsJsonObject("exception")
        assertEquals("boom", exception["message"].asString)
        assertEquals(IOException::class.java.name, exception.getAsJsonArray("causes")[0].asJsonObject["type"].asString)
        assertEquals("RegistrationActivity", error.getAsJsonObject("context").getAsJsonObject("custom")["lastActivity"].asString)
    }
}
