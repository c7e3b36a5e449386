package com.renvirix

import com.renvirix.app.SchoolFoxApplication
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.test.platform.app.InstrumentationRegistry
import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.ProcessUtils
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import backend.Backend
import com.renvirix.domain.auth.LoginUseCase
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Base of the tests that run the app as the manifest starts it (application, Koin) against the
 * stubs/backend stand-in, which each test gets freshly seeded.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
abstract class AppTest {

    val backend: Backend get() = server

    inline fun <reified T : Any> koin(): T = GlobalContext.get().get()

    /**
     * Runs the main looper until the condition holds; use cases run on other threads. The timeout
     * is real time, long enough for a loaded machine.
     */
    fun waitUntil(timeoutMillis: Long = 15000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "Timed out waiting" }
            Thread.sleep(20)
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
        }
    }

    /**
     * Signs a seeded user in through the app's login use case.
     */
    fun login(email: String = "teacher@example.com") = runBlocking { koin<LoginUseCase>()(LoginUseCase.Params(email, "secret12")) }

    /**
     * The texts a screen shows, fields as "[hint] text".
     */
    fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is EditText -> listOf("[${view.hint}] ${view.text}")
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }

    /**
     * WorkManager keeps its first instance for the whole run: the app gets its own, as in a new
     * process, so that the workers it enqueues run.
     */
    fun ownWorkManager() {
        val app = RuntimeEnvironment.getApplication()
        val config = Configuration.Builder().setDefaultProcessName(ProcessUtils.getProcessName(app) ?: app.packageName).build()
        WorkManagerImpl.setDelegate(WorkManagerImpl(app, config, WorkManagerTaskExecutor(Executors.newSingleThreadExecutor()), true))
    }

    /** Waits for the shown dialog with this message, then dismisses it. */
    fun refused(message: String) {
        waitUntil { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<TextView>(android.R.id.message)?.text?.toString() == message }
        ShadowDialog.getLatestDialog().dismiss()
    }

    /**
     * Robolectric starts without a network; the screens sync only when online.
     */
    fun online() {
        val manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, capabilities)
    }

    @Before
    fun resetBackend() = server.reset()

    /**
     * The event bus outlives the app: the screens a test leaves started stay registered on it, so the
     * next test gets a bus of its own (no sticky event or old screen of one test reaches the next).
     */
    @After
    fun stopApp() {
        closeScreens()
        stopKoin()
        SchoolFoxApplication.eventBus = EventBus()
    }

    /** Ends the screens a test leaves open, so that their view models load nothing during the next test. */
    private fun closeScreens() {
        val instrumentation = InstrumentationRegistry.getInstrumentation()
        val screens = ActivityLifecycleMonitorRegistry.getInstance()
        screens.getActivitiesInStage(Stage.RESUMED).forEach(instrumentation::callActivityOnPause)
        (screens.getActivitiesInStage(Stage.PAUSED) + screens.getActivitiesInStage(Stage.STARTED)).forEach(instrumentation::callActivityOnStop)
        (screens.getActivitiesInStage(Stage.STOPPED) + screens.getActivitiesInStage(Stage.CREATED)).forEach(instrumentation::callActivityOnDestroy)
    }

    companion object {
        val server: Backend by lazy { Backend().start() }
    }
}
