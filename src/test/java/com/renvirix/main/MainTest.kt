package com.renvirix.main

import android.content.Intent
import android.view.View
import com.google.android.material.tabs.TabLayout
import com.renvirix.AppTest
import com.renvirix.R
import com.renvirix.data.enums.RoleType
import com.renvirix.domain.common.SetInventoryIdsUseCase
import com.renvirix.presentation.model.main.PushIntent
import com.renvirix.presentation.screen.main.MainActivity
import com.renvirix.ui.activities.LoginActivity_
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Opens the main screen as the app does for a seeded user whose class or child is chosen.
 */
abstract class MainTest : AppTest() {

    /** The last main screen started, to leave it and come back. */
    lateinit var mainScreen: ActivityController<MainActivity>

    fun openMain(email: String, classId: String = "class-1", pupilId: String? = null, push: PushIntent? = null): MainActivity {
        choose(email, classId, pupilId)
        return restartMain(push)
    }

    /**
     * Signs the user in with the class or child chosen, as the inventory stores a choice.
     */
    fun choose(email: String, classId: String, pupilId: String? = null) {
        login(email)
        runBlocking {
            val role = if (pupilId == null) RoleType.TEACHER else RoleType.PARENT
            koin<SetInventoryIdsUseCase>()(SetInventoryIdsUseCase.Params(pupilId ?: classId, classId, "", pupilId, role))
        }
    }

    /**
     * Starts the app again: the screen the launcher goes on to.
     */
    fun startApp(): Intent {
        val login = Robolectric.buildActivity(LoginActivity_::class.java).setup().get()
        waitUntil { login.isFinishing }
        return shadowOf(login).nextStartedActivity
    }

    /**
     * Starts the app again; it goes on to the main screen of the chosen class.
     */
    fun restartMain(push: PushIntent? = null): MainActivity {
        val intent = startApp().also { check(it.component?.className == MainActivity::class.java.name) }
        mainScreen = Robolectric.buildActivity(MainActivity::class.java, intent.putExtra(MainActivity.PUSH_DATA, push)).setup()
        return mainScreen.get()
            .also { main -> waitUntil { (main.findViewById<TabLayout>(R.id.tl_tabs)?.tabCount ?: 0) > 0 } }
    }

    /**
     * Lets the screen do what it still has to do.
     */
    fun settle() {
        val end = System.currentTimeMillis() + 500
        waitUntil { System.currentTimeMillis() > end }
    }

    fun MainActivity.tabs(): TabLayout = findViewById(R.id.tl_tabs)

    fun MainActivity.tabTitles() = findViewById<TabLayout?>(R.id.tl_tabs)?.let { tabs -> (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() } }.orEmpty()

    fun MainActivity.selectTab(title: String) = tabs().getTabAt(tabTitles().indexOf(title))!!.select()

    fun MainActivity.click(id: Int) = findViewById<View>(id).performClick()
}
