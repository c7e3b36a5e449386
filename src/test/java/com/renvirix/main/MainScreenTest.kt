/*
 * Drives the main screen through Robolectric for a seeded user, checking which bottom tabs appear,
 * when the expiration screen blocks a class, how pushes choose a tab or screen, and that system
 * messages and hints appear only once. A test first seeds state: shared preferences, the backend's
 * JSON collections, the chosen class or the online state. It then opens the screen with openMain
 * or startApp. Because the app finishes its work on other threads, every check polls with
 * waitUntil. Tests that need a second start call restartMain, so the login screen routes again
 * from whatever the first run stored.
 */
package com.renvirix.main

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import com.renvirix.R
import com.renvirix.app.SchoolFoxApplication
import com.google.gson.JsonParser
import com.renvirix.common.Constants
import com.renvirix.data.helpers.ExpirationHelper
import com.renvirix.data.helpers.NotificationHelper
import com.renvirix.data.events.ReloadConversationListEvent
import com.renvirix.data.model.conversations.ConversationsParams
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.presentation.model.main.PushIntent
import com.renvirix.presentation.screen.expiration.ExpirationActivity
import com.renvirix.presentation.screen.main.MainActivity
import com.renvirix.presentation.screen.systemmessage.SystemMessageActivity
import com.renvirix.ui.activities.InventoryActivity_
import com.renvirix.ui.views.CustomBottomNavigation
import com.renvirix.ui.views.hint.HintBottomNavigationView
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Date

/**
 * Gets openMain, restartMain, startApp, settle and click from MainTest, and login, online, koin,
 * backend, texts and waitUntil from the classes above it.
 */
class MainScreenTest : MainTest() {

    /**
     * Looks the bar up on each call, so a test always reads its current menu, badges and
     * selection.
     */
    private fun MainActivity.bar() = findViewById<CustomBottomNavigation>(R.id.btm_navigation_bar)

    /**
     * True only when a fragment with this tag is attached and not hidden. A missing fragment gives
     * null, and null == false is false, so an absent fragment counts as not shown.
     */
    private fun MainActivity.isShown(tag: String) = supportFragmentManager.findFragmentByTag(tag)?.isHidden == false

    @Test
    fun tabsFollowTheSchoolsModules() {
        // The module list is written before sign-in and turns the open conversations module off.
        // commit writes synchronously, so the value is in place before openMain reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences(Constants.Settings.PREF_NAME, 0).edit()
            .putString(Constants.Settings.KEY_CURRENT_PROHIBITED_PROPERTY, """[{"moduleKey":"openConversations","active":false}]""").commit()
        val main = openMain("teacher@example.com")

        val menu = main.bar().menu
        // The class and services tabs stay visible while the conversations tab is hidden.
        assertTrue(menu.findItem(R.id.tab_main_class).isVisible && menu.findItem(R.id.tab_fox_services).isVisible)
        assertFalse(menu.findItem(R.id.tab_conversations).isVisible)
        // The conversations fragment is never added, not merely hidden.
        assertNull(main.supportFragmentManager.findFragmentByTag("ConversationsFragment"))
    }

    /**
     * Drains the queue of started intents until one targets ExpirationActivity. Intents for other
     * screens are consumed on the way, and null comes back once the queue is empty, so callers
     * poll it with waitUntil.
     */
    private fun Activity.startedExpiration() = generateSequence { shadowOf(this).nextStartedActivity }
        .firstOrNull { it.component?.className == ExpirationActivity::class.java.name }

    @Test
    fun theStartWithAClassOfAnExpiredSchoolIsBlockedAndLeavingItOpensTheInventory() {
        // class-3 lies in school-2, whose plan the next test edits. Here that plan is left as
        // seeded, so the start routes to the expiration screen instead of main.
        choose("teacher@example.com", "class-3")
        val intent = startApp()
        assertEquals(ExpirationActivity::class.java.name, intent.component?.className)

        val screen = Robolectric.buildActivity(ExpirationActivity::class.java, intent).setup().get()
        // The close button is hidden on the blocking screen, so the test leaves through the back
        // dispatcher instead.
        assertFalse(screen.findViewById<View>(R.id.btn_close).isShown)
        screen.onBackPressedDispatcher.onBackPressed()
        // The screen finishes asynchronously, and only then is the inventory screen in its queue
        // of started intents.
        waitUntil { screen.isFinishing }
        assertEquals(InventoryActivity_::class.java.name, shadowOf(screen).nextStartedActivity.component?.className)
    }

    /**
     * Sets purchasedUntil and isSchoolValid on each inventory of that school while holding the
     * backend lock. A school with no inventories changes nothing.
     */
    private fun setPlanOfSchool(schoolId: String, until: String, isValid: Boolean) = synchronized(backend) {
        backend.collection("inventories").map { it.asJsonObject }
            .filter { it.get("schoolId").asString == schoolId }.forEach { it.addProperty("purchasedUntil", until); it.addProperty("isSchoolValid", isValid) }
    }

    @Test
    fun theStartOnlineChecksTheSchoolsCurrentPlanBeforeTheStoredClassOpens() {
        setPlanOfSchool("school-2", "2099-12-31T00:00:00Z", true)
        choose("teacher@example.com", "class-3")
        // With a valid plan the first start reaches main, which leaves class-3 stored as the
        // chosen class.
        assertEquals(MainActivity::class.java.name, startApp().component?.className)
        setPlanOfSchool("school-2", "2020-01-31T00:00:00Z", false)
        online()
        // Clearing the request log means the check below sees only the second start's requests.
        synchronized(backend) { backend.requests.clear() }

        assertEquals(ExpirationActivity::class.java.name, startApp().component?.className)
        // Up to the point where the start has routed to the expiration screen, no request naming
        // class-3 was made except the GET of inventories. The plan check therefore comes before
        // anything else loads for the class.
        assertTrue(synchronized(backend) { backend.requests.none { "class-3" in it && !it.startsWith("GET api/Inventories") } })
    }

    @Test
    fun leavingTheBlockingScreenKeepsTheSessionWhileTheMainScreenIsOpen() {
        val main = openMain("teacher@example.com")
        setPlanOfSchool("school-1", "2020-01-31T00:00:00Z", false)
        online()
        // Runs the check directly with sync, so it fetches the expired plan. The !! fails the test
        // if no blocker comes back, and the blocker then builds the screen's intent.
        val blocker = runBlocking { koin<ExpirationHelper>().checkSchool("class-1", withSync = true) }!!
        val screen = Robolectric.buildActivity(ExpirationActivity::class.java, ExpirationHelper.getIntent(main, blocker)).setup().get()
        screen.onBackPressedDispatcher.onBackPressed()
        waitUntil { screen.isFinishing }
        // Waits another 500 ms so that any late sign-out would already have cleared the tokens
        // checked below.
        settle()

        assertEquals(InventoryActivity_::class.java.name, shadowOf(screen).nextStartedActivity.component?.className)
        // Tokens are still stored, so leaving the block kept the session.
        assertTrue(koin<SettingsRepository>().getTokens().isNotEmpty())
    }

    @Test
    fun aPushAboutAClassOfAnExpiredSchoolShowsItsScreenAndKeepsTheChosenClass() {
        val main = openMain("teacher@example.com", push = PushIntent(classId = "class-3", childId = null))

        // A push for class-3 starts the expiration screen from the open main screen.
        waitUntil { main.startedExpiration() != null }
        // The stored current inventory stays class-1, the class openMain chose, not the class the
        // push named.
        assertEquals("class-1", runBlocking { koin<SettingsRepository>().currentInventoryId.first() })
    }

    @Test
    fun askMeTomorrowPutsOffTheScreenOfAPlanThatEndsSoonUntilTheNextDay() {
        // Three days from now, as an ISO-8601 instant from Instant.toString. Together with
        // isSchoolValid false, this is a plan that ends soon.
        val soon = java.time.Instant.now().plus(java.time.Duration.ofDays(3)).toString()
        backend.collection("inventories").map { it.asJsonObject }.filter { it.get("schoolId").asString == "school-1" }
            .forEach { it.addProperty("purchasedUntil", soon); it.addProperty("isSchoolValid", false) }
        val main = openMain("teacher@example.com")
        var intent: Intent? = null
        // Keeps the intent as a side effect of the poll, because startedExpiration consumes it
        // from the queue.
        waitUntil { main.startedExpiration()?.also { intent = it } != null }
        val screen = Robolectric.buildActivity(ExpirationActivity::class.java, intent).setup().get()
        // Unlike a blocked class, a plan that ends soon shows the close button.
        assertTrue(screen.findViewById<View>(R.id.btn_close).isShown)
        screen.findViewById<View>(R.id.btn_ask_tomorrow).performClick()
        main.finish()

        val again = restartMain()
        settle()
        // settle gives the restarted screen time to start anything. None of its started intents
        // targets the expiration screen while the skip holds.
        assertNull(again.startedExpiration())

        // A day later the skip no longer holds.
        val settings = koin<SettingsRepository>()
        // Moves the stored skip date back 24 * 3,600,000 ms, exactly one day.
        settings.setExpirationNotifySkipDate("school-1", Date(settings.getExpirationNotifySkipDate("school-1").time - 24 * 3600_000L))
        val nextDay = restartMain()
        waitUntil { nextDay.startedExpiration() != null }
    }

    @Test
    fun switchingTabsShowsItsFragment() {
        val main = openMain("teacher@example.com")
        // The class fragment is the one shown first.
        waitUntil { main.isShown("MainClassFragment") }

        main.click(R.id.tab_fox_services)
        waitUntil { main.isShown("FoxServiceCategoriesFragment") }
        // The class fragment may be hidden or removed; isShown is false in both cases.
        assertFalse(main.isShown("MainClassFragment"))
    }

    @Test
    fun moreFeaturesShowTheSchoolsServiceCategoriesAndReloadOnTheServicesPush() {
        val main = openMain("teacher@example.com")
        main.click(R.id.tab_fox_services)
        // Rereads the category texts on every call, so each poll sees the list as it is at that
        // moment.
        fun shown() = texts(main.findViewById(R.id.ll_categories))
        waitUntil { shown() == listOf("Tutoring", "Apps") }

        // Adds a Hardware service to school-1 before the push arrives, so the reload triggered by
        // the push can find it.
        synchronized(backend) { backend.collection("foxServices").add(JsonParser.parseString("""{"id": "service-3", "schoolId": "school-1", "categoryKey": "Hardware"}""")) }
        // Feeds the push to the notification handler as its data map, the same way a received
        // message would arrive.
        koin<NotificationHelper>().handleMessage(mapOf("notificationType" to "PUSH_SERVICES_ACTIVATED", "schoolId" to "school-1"))
        // The new category comes after the two seeded ones.
        waitUntil { shown() == listOf("Tutoring", "Apps", "Hardware") }
    }

    @Test
    fun aConversationsPushOpensTheConversationsTab() {
        val push = PushIntent(conversationsParams = ConversationsParams("conversation-1", "school-1"), classId = "class-1", childId = null)
        val main = openMain("teacher@example.com", push = push)

        waitUntil { main.isShown("ConversationsFragment") }
        // The push also selects the conversations item in the bottom bar.
        assertEquals(R.id.tab_conversations, main.bar().selectedItemId)
    }

    @Test
    fun aPendingSystemMessageOpensItsScreenOnce() {
        val main = openMain("teacher@example.com")
        // Uses peek rather than next, so the intent stays queued for the following line.
        waitUntil { shadowOf(main).peekNextStartedActivity() != null }
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(SystemMessageActivity::class.java.name, intent.component?.className)
        Robolectric.buildActivity(SystemMessageActivity::class.java, intent).setup()
        // Opening the message screen posts the read mark for that message.
        waitUntil { synchronized(backend) { "POST api/SystemMessages/sysmsg-1/read" in backend.requests } }

        val again = restartMain()
        settle()
        // The restarted screen starts no screen at all, so the message that was read does not show
        // again.
        assertNull(shadowOf(again).nextStartedActivity)
    }

    @Test
    fun aSystemMessageWithoutAClassOpensInAnyClass() {
        // A message whose target is all, with no class attached.
        synchronized(backend) { backend.collection("systemMessages").add(JsonParser.parseString("""{"id": "sysmsg-all", "tar": "all", "title": "New version"}""")) }
        val main = openMain("teacher@example.com", "class-2")
        var intent: Intent? = null
        waitUntil {
            // Skips any other screens started on the way and stops at the first system message
            // screen.
            intent = generateSequence { shadowOf(main).nextStartedActivity }.firstOrNull { it.component?.className == SystemMessageActivity::class.java.name }
            intent != null
        }
        // The screen gets the id of the message targeting all, even though class-2 is open.
        assertEquals("sysmsg-all", intent!!.getStringExtra("EXTRA_ID"))
        Robolectric.buildActivity(SystemMessageActivity::class.java, intent).setup()
        waitUntil { synchronized(backend) { "POST api/SystemMessages/sysmsg-all/read" in backend.requests } }
    }

    @Test
    fun theBadgeFollowsUnreadConversations() {
        val main = openMain("teacher@example.com")
        // The seeded unread conversations give the conversations tab a badge first.
        waitUntil { main.bar().getBadge(R.id.tab_conversations) != null }

        // For conv-2 and conv-5, sets lastReadMessageId on the first member to msg-N-2, for
        // example msg-5-2. The badge then has to go, so these two were the only unread
        // conversations.
        listOf("2", "5").forEach { synchronized(backend) { backend.find("conversations", "id", "conv-$it")!!.getAsJsonArray("members")[0].asJsonObject.addProperty("lastReadMessageId", "msg-$it-2") } }
        // Posted as sticky, so subscribers still receive it if they register after the post.
        SchoolFoxApplication.getEventBus().postSticky(ReloadConversationListEvent())
        waitUntil { main.bar().getBadge(R.id.tab_conversations) == null }
    }

    @Test
    fun aHintShowsOnce() {
        val main = openMain("teacher@example.com")
        val hints = main.findViewById<FrameLayout>(R.id.hint_container)
        // A hint whose check came in first shows before it; the user taps it away.
        waitUntil { hints.getChildAt(0)?.let { it is HintBottomNavigationView || !it.performClick() } == true }

        main.finish()
        val again = restartMain().findViewById<FrameLayout>(R.id.hint_container)
        settle()
        // After a restart, no child of the hint container is the navigation hint, so it was
        // recorded as shown.
        assertTrue((0 until again.childCount).none { again.getChildAt(it) is HintBottomNavigationView })
    }
}
