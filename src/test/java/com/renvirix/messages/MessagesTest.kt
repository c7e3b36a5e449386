/*
 * Drives the messages screen of MainActivity under Robolectric against the data held in backend.
 * It checks each tab's list and order, read and done state, signing, filtering, push routing and
 * the create menu. The extension helpers find a message by its topic: topics() reads the adapter's
 * list, and row() turns a topic into a laid-out item view. openDetails clicks a row, waits for the
 * recorded intent and builds MessageDetailsActivity from it, since Robolectric records started
 * activities rather than launching them. Loading is asynchronous, so most checks wait on a
 * condition instead of asserting at once.
 */
package com.renvirix.messages

import android.content.Intent
import android.os.SystemClock
import androidx.appcompat.app.AlertDialog
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.renvirix.R
import com.renvirix.data.helpers.ReadOnlyPlusFeatureHelper
import com.renvirix.domain.model.FeatureForClassData
import com.renvirix.data.model.conversations.ConversationsParams
import com.renvirix.data.model.message.MessageItemParams
import com.renvirix.main.MainTest
import com.renvirix.presentation.model.main.PushIntent
import com.renvirix.presentation.model.messages.MessageDetailsData
import com.renvirix.presentation.adapter.messages.MessagesAdapter
import com.renvirix.presentation.screen.main.MainActivity
import com.renvirix.presentation.screen.message.payment.parent_details.PaymentParentDetailsFragment
import com.renvirix.presentation.screen.message.recipients.MessageRecipientsActivity
import com.renvirix.ui.activities.MessageDetailsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import java.io.File

class MessagesTest : MainTest() {

    /**
     * Accounts whose email starts with "parent" also get pupil "pupil-1", and teachers get no
     * pupil. online() runs before the screen opens.
     */
    private fun openMessages(email: String = "teacher@example.com", classId: String = "class-1"): MainActivity {
        online()
        return openMain(email, classId, pupilId = if (email.startsWith("parent")) "pupil-1" else null)
    }

    private val MainActivity.list: RecyclerView get() = findViewById(R.id.rv_messages)

    /**
     * Reads the list last submitted to the MessagesAdapter, which can run ahead of what is laid
     * out. Comparing the result with an expected list checks both content and order.
     */
    private fun MainActivity.topics() = (list.adapter as MessagesAdapter).currentList.map { it.topic }

    /**
     * The tests use index 0 for the to-do tab, 1 for done and 2 for events. The !! throws if the
     * index has no tab.
     */
    private fun MainActivity.messagesTab(tab: Int): TabLayout.Tab = findViewById<TabLayout>(R.id.tl_messages_tabs).getTabAt(tab)!!

    /**
     * The laid-out row of the message, scrolled into view.
     */
    private fun MainActivity.row(topic: String): View {
        // The topic must already be in topics(), and every caller waits for that first.
        val position = topics().indexOf(topic)
        list.scrollToPosition(position)
        // findViewHolderForAdapterPosition stays null until a layout pass after the scroll has
        // bound that position.
        waitUntil { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Reads the stand-in's message under its lock, as a request may change it meanwhile. */
    private fun <T> messageOf(id: String, read: JsonObject.() -> T): T = synchronized(backend) { backend.find("messages", "id", id)!!.read() }

    /**
     * This drains the recorded start queue: generateSequence stops at the first null, so each call
     * consumes every intent started so far, keeps only MessageDetailsActivity ones and drops the
     * rest. A later call sees only intents started after it.
     */
    private fun MainActivity.startedDetails() = generateSequence { shadowOf(this).nextStartedActivity }
        .filter { it.component?.className == MessageDetailsActivity::class.java.name }.toList()

    private fun MainActivity.openDetails(topic: String): MessageDetailsActivity {
        row(topic).findViewById<View>(R.id.cl_message_item).performClick()
        // peekNextStartedActivity leaves the intent queued, so the next line still receives it.
        waitUntil { shadowOf(this).peekNextStartedActivity() != null }
        return Robolectric.buildActivity(MessageDetailsActivity::class.java, shadowOf(this).nextStartedActivity).setup().get()
    }

    @Test
    fun theTeachersToDoTabListsNewestFirstAndTheEventsTabTheDatedOnesWithMeetings() {
        val main = openMessages()

        val toDo = listOf("Summer party", "Absence", "Class trip to the zoo", "Permission slip", "Lunch menu survey", "Zoo tickets")
        // The to-do tab lists these six topics in this order.
        waitUntil { main.topics() == toDo }
        assertEquals("Illness", main.row("Absence").findViewById<TextView>(R.id.tv_message_text).text.toString())

        main.messagesTab(2).select()
        val events = listOf("Lunch menu survey", "Meeting with Mia's parents", "Zoo tickets", "Summer party")
        // The events tab holds four entries, including a meeting.
        waitUntil { main.topics() == events }
        assertTrue(main.row("Summer party").findViewById<TextView>(R.id.tv_appointment_date).text.startsWith("On 01.07.26"))

        main.row("Summer party").findViewById<View>(R.id.rl_message_item).performClick()
        // Waiting through startedDetails also empties the start queue.
        waitUntil { main.startedDetails().isNotEmpty() }
        // Pausing, stopping, restarting and resuming the activity stands in for returning from the
        // details screen. The selected tab and its list must survive that cycle.
        mainScreen.pause().stop().restart().resume()
        settle()
        assertEquals(2, main.findViewById<TabLayout>(R.id.tl_messages_tabs).selectedTabPosition)
        assertEquals(events, main.topics())
    }

    @Test
    fun aRowReusedForAMeetingShowsNoSignaturesOrAttendancesList() {
        val main = openMessages()
        main.messagesTab(2).select()
        waitUntil { main.topics() == listOf("Lunch menu survey", "Meeting with Mia's parents", "Zoo tickets", "Summer party") }
        val adapter = main.list.adapter as MessagesAdapter
        // One holder is created for the view type of "Summer party" and bound twice, so the second
        // bind has to hide what the first one showed.
        val holder = adapter.createViewHolder(main.list, adapter.getItemViewType(main.topics().indexOf("Summer party")))
        fun shown(id: Int) = holder.itemView.findViewById<View>(id).visibility == View.VISIBLE

        adapter.bindViewHolder(holder, main.topics().indexOf("Summer party"))
        assertTrue(shown(R.id.rl_signatures_list) && shown(R.id.rl_attendances_list))
        // The meeting is bound into that same holder. Both lists must now be hidden instead of
        // left over from the earlier message.
        adapter.bindViewHolder(holder, main.topics().indexOf("Meeting with Mia's parents"))
        assertFalse(shown(R.id.rl_signatures_list) || shown(R.id.rl_attendances_list))
    }

    @Test
    fun aParentsUnreadMessagesShowDotsUntilRead() {
        val main = openMessages("parent@example.com")
        // Tab 0 of the outer tl_tabs layout must carry a badge as well as the inner messages tab.
        val messagesSubTab = main.findViewById<TabLayout>(R.id.tl_tabs).getTabAt(0)!!
        waitUntil { main.messagesTab(0).badge != null && messagesSubTab.badge != null && "Summer party" in main.topics() }
        assertEquals(View.VISIBLE, main.row("Summer party").findViewById<View>(R.id.iv_not_read_message).visibility)

        main.openDetails("Summer party")

        // Opening the message must add "user-parent" to its readBy array. `?.` and `== true` turn
        // a missing array into false.
        waitUntil { messageOf("message-2") { getAsJsonArray("readBy")?.any { it.asString == "user-parent" } == true } }
        waitUntil { main.row("Summer party").findViewById<View>(R.id.iv_not_read_message).visibility == View.GONE }
    }

    @Test
    fun aTeachersInterviewSystemMessagesDotTheEventsTabUntilItIsOpened() {
        val main = openMessages()
        waitUntil { main.messagesTab(2).badge != null }

        main.messagesTab(2).select()

        waitUntil { main.messagesTab(2).badge == null }
        // This locks backend directly because messageOf only reads the "messages" collection.
        // Opening the events tab must mark sysmsg-2 read by "user-teacher".
        waitUntil { synchronized(backend) { backend.find("systemMessages", "id", "sysmsg-2")!!.getAsJsonArray("readBy")?.any { it.asString == "user-teacher" } } == true }
    }

    @Test
    fun aMessagesPushOpensTheMessageAndAMeetingsPushTheEventsTab() {
        online()
        val main = openMain("teacher@example.com", push = PushIntent(MessageItemParams("message-1", null, false), classId = "class-1", childId = null))
        // Each poll consumes one recorded intent. The wait ends when an intent's EXTRA_DATA
        // carries id "message-1".
        waitUntil { shadowOf(main).nextStartedActivity?.getParcelableExtra<MessageDetailsData>("EXTRA_DATA")?.id == "message-1" }

        // A push whose message id is "-1" must open on the events tab (index 2).
        val meetings = restartMain(PushIntent(MessageItemParams("-1", null, false), classId = "class-1", childId = null))
        waitUntil { meetings.findViewById<TabLayout>(R.id.tl_messages_tabs)?.selectedTabPosition == 2 }
    }

    @Test
    fun aSwipeToDoneMovesTheMessageToTheDoneTabVisitedBefore() {
        val main = openMessages()
        // The done tab is first visited while empty. The moved message must still show there
        // later.
        main.messagesTab(1).select()
        waitUntil { main.findViewById<TextView>(R.id.tv_empty_title).isShown }
        main.messagesTab(0).select()
        waitUntil { "Class trip to the zoo" in main.topics() }

        main.row("Class trip to the zoo").findViewById<View>(R.id.rl_done_message).performClick()

        waitUntil { "Class trip to the zoo" !in main.topics() }
        // The done click must record "user-teacher" in the message's doneBy array.
        assertTrue(messageOf("message-1") { getAsJsonArray("doneBy").any { it.asString == "user-teacher" } })
        main.messagesTab(1).select()
        waitUntil { main.topics() == listOf("Class trip to the zoo") }
    }

    @Test
    fun aParentsPaymentPushOpensTheParentsPaymentScreenOnce() {
        // The teacher is also Leo's parent (pupil-2 in 2B): the push switches from 1A to Leo.
        backend.collection("messages").add(JsonObject().apply {
            // A Payment message for class-2 is added before the app starts, so the first load
            // already contains it.
            listOf("id" to "message-8", "classId" to "class-2", "messageType" to "Payment", "topic" to "Bus tickets", "content" to "Five euros.",
                "senderId" to "user-principal", "recipientsType" to "All", "createdAt" to "2026-05-20T08:00:00Z").forEach { (k, v) -> addProperty(k, v) }
        })
        online()
        // The push names class-2 and child "pupil-2", so the screen must switch to that class and
        // child.
        val main = openMain("teacher@example.com", push = PushIntent(MessageItemParams("message-8", null, false), classId = "class-2", childId = "pupil-2"))

        val opened = mutableListOf<Intent>()
        // startedDetails drains the queue, so the intents are gathered across polls. The wait also
        // needs "Bus tickets" in the list.
        waitUntil { opened.addAll(main.startedDetails()); opened.isNotEmpty() && "Bus tickets" in main.topics() }
        settle()
        // After settle, any intent started late is added too. single() then fails if the push
        // opened the message twice.
        opened.addAll(main.startedDetails())
        val details = Robolectric.buildActivity(MessageDetailsActivity::class.java, opened.single()).setup().get()
        waitUntil { details.supportFragmentManager.fragments.any { it is PaymentParentDetailsFragment } }
    }

    @Test
    fun aConversationPushOpensNoMessage() {
        online()
        val main = openMain("teacher@example.com", push = PushIntent(MessageItemParams("conv-1", null, false),
            conversationsParams = ConversationsParams("conv-1", "school-1"), classId = "class-1", childId = null))

        // Waiting for a loaded list and then settling gives the push time to act before the check
        // that nothing was opened.
        waitUntil { main.topics().isNotEmpty() }
        settle()
        assertTrue(main.startedDetails().isEmpty())
    }

    @Test
    fun theSignaturesListOfASignedMessageNamesWhoSigned() {
        // signedBy is set on "message-6" before the screen loads. The block returns Unit.
        messageOf("message-6") { add("signedBy", JsonArray().apply { add("user-parent") }) }
        val main = openMessages()
        waitUntil { "Permission slip" in main.topics() }

        main.row("Permission slip").findViewById<View>(R.id.rl_signatures_list).performClick()

        lateinit var intent: Intent
        // The wait scans and drains the start queue until it finds a MessageRecipientsActivity
        // intent, and keeps it for the next line.
        waitUntil { generateSequence { shadowOf(main).nextStartedActivity }.firstOrNull { it.component?.className == MessageRecipientsActivity::class.java.name }?.also { intent = it } != null }
        val list = Robolectric.buildActivity(MessageRecipientsActivity::class.java, intent).setup().get()
        assertEquals("Signatures", list.findViewById<TextView>(R.id.tv_title).text.toString())
        // Each signer is listed as "<name>: Signed".
        waitUntil { list.findViewById<TextView>(R.id.tv_names).text == "Mia Meyer: Signed" }
    }

    @Test
    fun tappingAMessageOpensItsDetailsAsTheBackendHoldsThem() {
        val main = openMessages()
        waitUntil { "Class trip to the zoo" in main.topics() }

        val details = main.openDetails("Class trip to the zoo")

        waitUntil { details.findViewById<TextView>(R.id.tv_topic).text == "Class trip to the zoo" }
        // The content shown must match the backend record read at that moment, not a fixed string.
        assertEquals(messageOf("message-1") { get("content").asString }, details.findViewById<TextView>(R.id.tv_content).text.toString())
        assertEquals("zoo-letter.pdf", details.findViewById<TextView>(R.id.tv_attachments).text.toString())
        // The sender line is the sender's name prefixed with "By ".
        assertEquals("By Tessa Berg", details.findViewById<TextView>(R.id.tv_sender).text.toString())
    }

    @Test
    fun aFilterNarrowsTheListUntilItIsRemoved() {
        val main = openMessages()
        waitUntil { main.topics().size == 6 }

        main.findViewById<View>(R.id.tv_filter).performClick()
        val filters = main.findViewById<RecyclerView>(R.id.rv_filters)
        // The filter list is a RecyclerView, so the third entry (position 2) needs a layout pass
        // before it can be clicked.
        waitUntil { filters.findViewHolderForAdapterPosition(2) != null }
        filters.findViewHolderForAdapterPosition(2)!!.itemView.performClick()

        // This filter leaves five of the six topics and drops only "Absence", keeping the original
        // order.
        waitUntil { main.topics() == listOf("Summer party", "Class trip to the zoo", "Permission slip", "Lunch menu survey", "Zoo tickets") }
        main.findViewById<View>(R.id.iv_remove_filter).performClick()
        waitUntil { main.topics().size == 6 }
    }

    @Test
    fun aParentSignsAMessageThatAsksForASignature() {
        val main = openMessages("parent@example.com")
        waitUntil { "Permission slip" in main.topics() }
        assertEquals("Not signed", main.row("Permission slip").findViewById<TextView>(R.id.tv_signatures).text.toString())

        val details = main.openDetails("Permission slip")
        val pad = details.findViewById<View>(R.id.signature_pad)
        // The pad takes no touches until it is shown and has a non-zero height.
        waitUntil { pad.isShown && pad.height > 0 }
        // Down, move and up events along y = x / 2 draw one stroke through (10,5), (80,40) and
        // (120,60), so the pad holds a drawing when sign is pressed.
        listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 80f, MotionEvent.ACTION_UP to 120f).forEach { (action, x) ->
            pad.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, x / 2, 0))
        }
        details.findViewById<View>(R.id.btn_sign).performClick()

        waitUntil { details.findViewById<View>(R.id.tv_signed).visibility == View.VISIBLE }
        assertTrue(messageOf("message-6") { getAsJsonArray("signedBy").any { it.asString == "user-parent" } })
        // File.length() is 0 for a missing file, so this checks that the PNG exists and is not
        // empty.
        assertTrue(File(details.filesDir, "signatures/message-6.png").length() > 0)
        waitUntil { main.row("Permission slip").findViewById<TextView>(R.id.tv_signatures).text == "Signed" }
    }

    @Test
    fun theCalendarActionOfAClassWithoutThePlansFeatureOpensTheUpsellScreen() {
        val main = openMessages(classId = "class-2")
        main.messagesTab(2).select()
        // In class-2 the events tab holds only "Sports day".
        waitUntil { main.topics() == listOf("Sports day") }

        main.row("Sports day").findViewById<View>(R.id.iv_calendar_image_view).performClick()

        waitUntil { shadowOf(main).peekNextStartedActivity() != null }
        // The expected upsell intent is built by the same helper for a principal of "school-1".
        // filterEquals compares action, data, type, class, package and categories, but not extras.
        val upsell = ReadOnlyPlusFeatureHelper.getIntent(main, FeatureForClassData.Disabled.ForPrincipal("school-1")).first
        assertTrue(upsell.filterEquals(shadowOf(main).nextStartedActivity))
    }

    @Test
    fun theCreateHintShowsOnceAndAVideoLessonWithoutUnitsOffersAnAdminThePricePage() {
        val main = openMessages()
        waitUntil { main.topics().isNotEmpty() && main.findViewById<View>(R.id.tv_fab_hint).isShown }
        // Setting "remaining" to 0 on the first featureUnits record, under the backend lock,
        // leaves the video lesson without units.
        synchronized(backend) { backend.collection("featureUnits")[0].asJsonObject.addProperty("remaining", 0) }

        main.findViewById<View>(R.id.fab_create_message).performClick()
        // The hint must be gone right after the click, with no wait.
        assertFalse(main.findViewById<View>(R.id.tv_fab_hint).isShown)
        waitUntil { ShadowPopupMenu.getLatestPopupMenu() != null }
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        // The menu item is found by its localized title, not its position.
        val video = (0 until popup.menu.size()).map(popup.menu::getItem).first { it.title == main.getString(R.string.new_video_lesson) }
        // This invokes the popup's click listener directly with the chosen item, as a tap on it
        // would.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(video)
        popup.dismiss()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        // The trailing "&" requires another query parameter after the school id.
        waitUntil { generateSequence { shadowOf(main).nextStartedActivity }.any { it.action == Intent.ACTION_VIEW && it.dataString!!.contains("prices?schoolId=school-1&") } }
        val again = restartMain()
        waitUntil { (again.list.adapter?.itemCount ?: 0) > 0 }
        // After a restart the hint stays hidden, so it shows only once.
        assertFalse(again.findViewById<View>(R.id.tv_fab_hint).isShown)
    }
}
