package com.renvirix

import backend.Backend
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.LooperMode

/**
 * Base of the tests that run the app as the manifest starts it (application, Koin) against the
 * stubs/backend stand-in, which each test gets freshly seeded.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
abstract class AppTest {

    val backend: Backend get() = server

    inline fun <reified T : Any> koin(): T = GlobalContext.get().get()

    @Before
    fun resetBackend() = server.reset()

    @After
    fun stopApp() = stopKoin()

    companion object {
        val server: Backend by lazy { Backend().start() }
    }
}
