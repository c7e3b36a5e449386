/*
 * Robolectric tests of the conversations tab, each run as a seeded user against the shared
 * in-process backend. Each test opens the main screen, finds rows by adapter position, and waits
 * until the list, the next started activity or the backend's stored JSON reaches the expected
 * state. openList goes online before it selects the tab, so the tab loads from the backend. The
 * list, row and topic extensions let tests read a row's item view and its topic text in one step.
 * Every read or change of backend JSON in this file happens inside synchronized(backend).
 */
package com.renvirix.conversations

import android.view.View
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.renvirix.R
import com.renvirix.app.SchoolFoxApplication
import com.renvirix.data.events.ReloadConversationListEvent
import com.renvirix.data.helpers.NotificationHelper
import com.renvirix.data.source.conversations.local.ConversationsLocalDataSource
import com.renvirix.main.MainTest
import com.renvirix.presentation.adapter.conversations.ConversationsAdapter
import com.renvirix.presentation.screen.conversations.chat.ChatConversationActivity
import com.renvirix.presentation.screen.main.MainActivity
import com.renvirix.presentation.screen.syncuserdata.SyncUserDataActivity
import com.renvirix.ui.views.CustomBottomNavigation
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class ConversationsTest : MainTest() {

    /**
     * The main screen of the seeded user's class, on its conversations tab.
     */
    private fun openList(email: String = "teacher@example.com", main: MainActivity? = null): MainActivity {
        online()
        // A parent account is opened with pupil-1 as its pupil and any other account with none. A
        // passed main skips opening, so a restarted or already open screen is reused and only
        // switched to the tab.
        return (main ?: openMain(email, pupilId = if (email.startsWith("parent")) "pupil-1" else null)).also {
            it.findViewById<CustomBottomNavigation>(R.id.btm_navigation_bar).selectedItemId = R.id.tab_conversations
        }
    }

    private val MainActivity.list: RecyclerView get() = findViewById(R.id.rv_conversations)

    /**
     * Returns null while no view holder is bound at that adapter position, for example before the
     * first page arrives or after the row scrolls off screen.
     */
    private fun MainActivity.row(position: Int): View? = list.findViewHolderForAdapterPosition(position)?.itemView

    /**
     * On a null row the safe call yields null and toString turns it into the string "null", so a
     * comparison just fails until the row is bound.
     */
    private fun View?.topic() = this?.findViewById<TextView>(R.id.tv_topic)?.text.toString()

    @Test
    fun listShowsTheSeededConversationsInTheBackendsOrderWithUnreadMarks() {
        val screen = openList()
        // Once row 3 is bound, the first four conversations are laid out and can be read in order.
        waitUntil { screen.row(3) != null }

        val topics = listOf("Class trip to the zoo", "Maths homework", "Parents' evening", "Sports day")
        assertEquals(topics, topics.indices.map { screen.row(it).topic() })
        val unread = topics.indices.map { screen.row(it)!!.findViewById<View>(R.id.v_unread).visibility == View.VISIBLE }
        assertEquals(listOf(false, true, false, false), unread)
    }

    @Test
    fun scrollingPastPageOneLoadsPageTwo() {
        val screen = openList()
        // Page one holds 10 rows, and the second page brings the count to 12.
        waitUntil { screen.list.adapter?.itemCount == 10 }

        waitUntil {
            // The scroll sits inside the condition, so each re-evaluation by waitUntil pushes
            // further down until the next page is fetched.
            screen.list.scrollBy(0, 1000)
            screen.list.adapter?.itemCount == 12
        }
    }

    @Test
    fun pinningMovesAConversationToTheTopAndUnpinningBackInItsPlace() {
        val screen = openList()
        waitUntil { screen.row(3) != null }
        // settle() runs before the order is captured, so a first load still in flight cannot
        // reorder the list after the snapshot.
        settle()
        // This is a lambda, so each call reads the adapter's current list rather than a copy taken
        // once.
        val topics = { (screen.list.adapter as ConversationsAdapter).currentList.take(4).map { it.topic } }
        val seeded = topics()

        // Row 3 is Sports day, the fourth conversation, so pinning it moves it from last to first
        // of the four.
        screen.row(3)!!.findViewById<View>(R.id.iv_pin).performClick()

        waitUntil { topics().first() == "Sports day" }
        // member is the live Gson object held in the backend's store, so later reads see the
        // changes the backend makes to conv-4's first member.
        val member = synchronized(backend) { backend.find("conversations", "id", "conv-4")!!.getAsJsonArray("members")[0].asJsonObject }
        waitUntil { synchronized(backend) { member.get("pinned")?.asBoolean } == true }

        // The list shows what the change stored, also over the next page that it loads meanwhile.
        screen.list.scrollToPosition(0)
        // The test waits for the top row's pin icon to be fully opaque before it taps to unpin.
        waitUntil { screen.row(0)?.findViewById<View>(R.id.iv_pin)?.alpha == 1f }
        screen.row(0)!!.findViewById<View>(R.id.iv_pin).performClick()
        waitUntil { synchronized(backend) { member.get("pinned")?.asBoolean } == false }
        settle()
        // After unpinning, Sports day goes back to fourth place and the first four topics equal
        // the captured seeded order again.
        waitUntil { topics() == seeded }
        // The list shows its top after the change.
        waitUntil { screen.row(0) != null }
    }

    @Test
    fun tappingAConversationOpensItsChat() {
        val screen = openList()
        waitUntil { screen.row(1) != null }

        screen.row(1)!!.performClick()

        // The peek leaves the intent queued, so nextStartedActivity on the next line still returns
        // it.
        waitUntil { shadowOf(screen).peekNextStartedActivity()?.component?.className == ChatConversationActivity::class.java.name }
        val intent = shadowOf(screen).nextStartedActivity
        // Row 1 is Maths homework, whose id conv-2 is passed under CONVERSATION_ID_ARG.
        assertEquals("conv-2", intent.getStringExtra("CONVERSATION_ID_ARG"))
        // Robolectric only records the start, so the chat is built and set up from the captured
        // intent to check what it shows.
        val chat = Robolectric.buildActivity(ChatConversationActivity::class.java, intent).setup().get()
        val messages = chat.findViewById<RecyclerView>(R.id.rv_messages)
        waitUntil {
            // Only bound children are read, and their texts must equal both seeded messages in
            // this order.
            messages.children.mapNotNull { it.findViewById<TextView>(R.id.re_message)?.text?.toString() }.toList() ==
                listOf("Hello, a note about: maths homework.", "Could we talk about this tomorrow?")
        }
        assertEquals("Maths homework", chat.findViewById<TextView>(R.id.tv_topic).text)
    }

    @Test
    fun aConversationLeftFromItsInfoScreenIsGoneFromTheList() {
        val screen = openList("parent@example.com")
        waitUntil { screen.row(0).topic() == "Class trip to the zoo" }
        screen.row(0)!!.performClick()
        waitUntil { shadowOf(screen).peekNextStartedActivity()?.component?.className == ChatConversationActivity::class.java.name }
        val chat = Robolectric.buildActivity(ChatConversationActivity::class.java, shadowOf(screen).nextStartedActivity).setup().get()
        waitUntil { chat.findViewById<TextView>(R.id.tv_topic).text.isNotEmpty() }
        chat.findViewById<View>(R.id.ll_conversation_info).performClick()
        // Searches the whole window for the leave entry by its localized text, because it belongs
        // to the info screen shown inside the chat. It is a lambda so each poll searches again.
        val leave = { ArrayList<View>().also { chat.window.decorView.findViewsWithText(it, chat.getString(R.string.leave_conversation), View.FIND_VIEWS_WITH_TEXT) }.firstOrNull() }
        waitUntil { leave() != null }

        leave()!!.performClick()

        waitUntil { chat.isFinishing }
        val topics = { (screen.list.adapter as ConversationsAdapter).currentList.map { it.topic } }
        // isNotEmpty keeps the check from passing on a list that is empty in the middle of a
        // reload.
        waitUntil { topics().isNotEmpty() && "Class trip to the zoo" !in topics() }
    }

    @Test
    fun dismissedBannerStaysHiddenAfterAReload() {
        val screen = openList()
        val banner = screen.findViewById<View>(R.id.cv_banner)
        waitUntil { banner.visibility == View.VISIBLE }

        screen.findViewById<View>(R.id.iv_close).performClick()
        waitUntil { banner.visibility == View.GONE }

        // restartMain gives a new main activity, and passing it as main only selects the tab. The
        // dismissal must therefore outlive the activity.
        val reopened = openList(main = restartMain())
        // Waiting for the full first page makes sure the reload has finished before the banner is
        // checked.
        waitUntil { reopened.list.adapter?.itemCount == 10 }
        assertEquals(View.GONE, reopened.findViewById<View>(R.id.cv_banner).visibility)
    }

    @Test
    fun aSchoolTheBackendRefusesSendsTheUserToResync() {
        val main = openMain("parent@example.com", pupilId = "pupil-1")
        // Removes every inventory of the parent from the backend after the screen is open, so the
        // next reload asks about a school the backend no longer lists for this user.
        synchronized(backend) { backend.collection("inventories").removeAll { it.asJsonObject.get("userId").asString == "user-parent" } }
        val screen = openList(main = main)
        // A sticky post is kept by the bus, so a subscriber that registers after the post still
        // receives the reload.
        SchoolFoxApplication.getEventBus().postSticky(ReloadConversationListEvent())

        waitUntil { shadowOf(screen).peekNextStartedActivity()?.component?.className == SyncUserDataActivity::class.java.name }
    }

    @Test
    fun aListTheBackendFailsToLoadSaysSoAndShowsNoConversations() {
        val screen = openList()
        waitUntil { screen.list.adapter?.itemCount == 10 }
        // The screen's first loads end before the backend refuses; a late one would bring the list back.
        settle()
        // Clearing the backend's sessions makes the reload that follows fail.
        synchronized(backend) { backend.sessions.clear() }

        SchoolFoxApplication.getEventBus().postSticky(ReloadConversationListEvent())

        // refused is given the server error text, the message the screen is expected to show.
        refused(screen.getString(R.string.server_error_message))
        waitUntil { screen.list.adapter?.itemCount == 0 }
    }

    @Test
    fun aConversationChangedByAPushKeepsTheListWhereTheUserScrolledIt() {
        ownWorkManager()
        val screen = openList()
        waitUntil { screen.list.adapter?.itemCount == 10 }
        // The screen's first loads end before the user scrolls; a late one shows page one at its top.
        settle()
        // Adds a newer message to conv-1 directly in the backend, as if another user had sent it.
        synchronized(backend) { backend.collection("conversationMessages").add(JsonParser.parseString(
            """{"id":"msg-n","conversationId":"conv-1","createdBy":"user-parent","content":"See you there","createdAt":"2026-03-28T10:00:00Z"}""")) }
        // The push names school-1 through param3, and the next line checks the local copy of that
        // school's conversations.
        koin<NotificationHelper>().handleMessage(mapOf("notificationType" to "PUSH_NEW_CONVERSATION_MESSAGE", "param3" to "school-1"))
        // The wait ends once the first locally stored conversation of school-1 carries the pushed
        // text as its preview.
        waitUntil { ConversationsLocalDataSource(koin()).getConversations("school-1").first().lastMessagePreview == "See you there" }

        // The next page comes with the first conversation as the push stored it; the user scrolls till then.
        waitUntil {
            val loaded = screen.list.adapter?.itemCount == 12
            // The test scrolls only while page two is missing, so scrolling stops as soon as the
            // 12 rows are in.
            if (!loaded) screen.list.scrollBy(0, 1000)
            loaded
        }

        // For 1.5 seconds every poll asserts that the first visible row is past position 0. check
        // throws IllegalStateException, failing the test, if the list jumps back to its top.
        val end = System.currentTimeMillis() + 1500
        waitUntil { check((screen.list.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() > 0); System.currentTimeMillis() > end }
    }
}
