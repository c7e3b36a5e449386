/*
 * Checks the class tab of MainActivity through helpers of MainTest. openMain picks the user and,
 * optionally, a class or child; selectTab and tabs reach the TabLayout. The tests cover which
 * sub-tabs a child's class gets, that the saved sub-tab returns after a restart, that a gated tab
 * opens or leads to an upsell screen depending on the class's plan, the pupil and absence lists of
 * parents and teachers, and the way to class settings.
 */
package com.renvirix.main

import android.widget.TextView
import com.renvirix.R
import com.renvirix.data.helpers.ReadOnlyPlusFeatureHelper
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.model.FeatureForClassData
import com.renvirix.presentation.screen.classsettings.ClassSettingsActivity
import com.renvirix.presentation.screen.expiration.ExpirationActivity
import com.renvirix.presentation.screen.main.MainActivity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ClassTabTest : MainTest() {

    /**
     * Empty when the names view is not there yet, so waits can poll before the class tab is
     * inflated.
     */
    private fun MainActivity.names() = findViewById<TextView>(R.id.tv_names)?.text?.toString().orEmpty()

    /**
     * Yields the string "null" when no tab is selected, and that matches no title.
     */
    private fun MainActivity.selectedTitle() = tabs().getTabAt(tabs().selectedTabPosition)?.text.toString()

    @Test
    fun aChildsClassHasNoCheckListNorClassRegister() {
        val main = openMain("parent@example.com", pupilId = "pupil-1")

        // A parent viewing a child gets exactly these four sub-tabs, in this order.
        assertEquals(listOf("Messages", "Drive", "Portfolio", "Class"), main.tabTitles())
    }

    @Test
    fun theSavedSubTabComesBackAfterARestart() {
        val main = openMain("teacher@example.com")
        // The first sub-tab is stored as it shows; a tap before that store ends could be stored first.
        waitUntil { main.selectedTitle() == "Messages" && runBlocking { koin<SettingsRepository>().getLastVisitedScreen().first() } == "MESSAGES_TAB" }
        main.selectTab("Class")
        // The screen is finished only after the Class tab is selected, so that restartMain finds
        // it saved.
        main.finish()

        val again = restartMain()
        waitUntil { again.selectedTitle() == "Class" }
    }

    @Test
    fun aGatedTabOfAPlusClassOpens() {
        val main = openMain("teacher@example.com")
        waitUntil { main.selectedTitle() == "Messages" }
        main.selectTab("Drive")

        val classTab = main.supportFragmentManager.findFragmentByTag("MainClassFragment")!!
        // The drive sub-tab is a child fragment of the class tab's fragment. It counts as open
        // once it is present and not hidden.
        waitUntil { classTab.childFragmentManager.findFragmentByTag("FOX_DRIVE_TAB")?.isHidden == false }
        // Drains every intent started so far. The sequence ends at the first null, and none of the
        // intents may be the expiration screen.
        assertTrue(generateSequence { shadowOf(main).nextStartedActivity }.none { it.component?.className == ExpirationActivity::class.java.name })
    }

    @Test
    fun aGatedTabOutsideTheClassPlanOpensTheUpsellScreen() {
        val main = openMain("teacher@example.com", classId = "class-2")
        waitUntil { main.selectedTitle() == "Messages" }
        main.selectTab("Drive")

        waitUntil { shadowOf(main).peekNextStartedActivity() != null }
        // The expected intent is built for class-2's disabled case, principal of school-1.
        // filterEquals compares action, data, type, component and categories, but not extras.
        val upsell = ReadOnlyPlusFeatureHelper.getIntent(main, FeatureForClassData.Disabled.ForPrincipal("school-1")).first
        assertTrue(upsell.filterEquals(shadowOf(main).nextStartedActivity))
        // After the upsell screen starts, the selection goes back to Messages.
        waitUntil { main.selectedTitle() == "Messages" }
    }

    @Test
    fun aParentsClassTabShowsTheChildsClassInfo() {
        val main = openMain("parent@example.com", pupilId = "pupil-1")
        main.selectTab("Class")

        waitUntil { main.names().contains("Tessa Berg") }
        // The class info shows the child's teacher among the names and the class name as the
        // title.
        assertEquals("1A", main.findViewById<TextView>(R.id.tv_title).text.toString())
    }

    @Test
    fun aTeachersClassTabShowsThePupilsAndTheirAbsences() {
        val main = openMain("teacher@example.com")
        main.selectTab("Class")

        // The whole text must match: each pupil name, then an indented absence line with its
        // reason and date.
        waitUntil { main.names() == "Mia Meyer\n    Absence: Illness, 11.05.26" }
    }

    @Test
    fun aTeacherOpensTheClassSettingsFromTheClassTab() {
        val main = openMain("teacher@example.com")
        main.selectTab("Class")
        waitUntil { main.names().startsWith("Mia Meyer") }

        main.click(R.id.iv_class_settings)

        // Clicking the settings icon on the class tab starts ClassSettingsActivity. The test waits
        // for it, consuming queued intents until one matches.
        waitUntil { shadowOf(main).nextStartedActivity?.component?.className == ClassSettingsActivity::class.java.name }
    }
}
