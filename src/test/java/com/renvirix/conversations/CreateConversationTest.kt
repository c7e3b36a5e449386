/*
 * Robolectric tests of creating, naming and managing conversations as seeded users. Each test goes
 * from the conversations tab through the state screen, the participant choice and the name step,
 * or opens a chat's info screen directly. The tests then check both the screens and the backend's
 * stored JSON. next() takes each started activity from the queue and builds it from its intent, so
 * a flow moves one activity at a time. The main field keeps the list screen, so a creation's
 * result can be delivered back to it. Dialogs are reached through ShadowDialog's latest dialog,
 * and info screen entries are found by their visible text.
 */
package com.renvirix.conversations

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import backend.string
import com.renvirix.R
import com.renvirix.main.MainTest
import com.renvirix.presentation.adapter.conversations.ConversationsAdapter
import com.renvirix.presentation.screen.conversations.chat.ChatConversationActivity
import com.renvirix.presentation.screen.conversations.create.CreateConversationActivity
import com.renvirix.presentation.screen.conversations.state.ConversationStateActivity
import com.renvirix.presentation.screen.main.MainActivity
import com.renvirix.ui.views.CustomBottomNavigation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class CreateConversationTest : MainTest() {

    /**
     * Waits until this activity has started one of the given type, then builds and sets that
     * activity up from the intent. The intent is taken off the queue, so the next call sees the
     * next start.
     */
    private fun <T : Activity> Activity.next(type: Class<T>): T {
        waitUntil { shadowOf(this).peekNextStartedActivity()?.component?.className == type.name }
        return Robolectric.buildActivity(type, shadowOf(this).nextStartedActivity).setup().get()
    }

    /**
     * Set by openCreation, so a test can deliver the creation's result to this list screen later.
     */
    private lateinit var main: MainActivity

    /** The conversations tab's create button, as the seeded teacher. */
    private fun openCreation(): ConversationStateActivity {
        main = openMain("teacher@example.com")
        online()
        main.findViewById<CustomBottomNavigation>(R.id.btm_navigation_bar).selectedItemId = R.id.tab_conversations
        // The create button is only waited on after the tab switch, because it is not shown before
        // the conversations tab is active.
        waitUntil { main.findViewById<View>(R.id.fab_create_conversation)?.isShown == true }
        main.findViewById<View>(R.id.fab_create_conversation).performClick()
        return main.next(ConversationStateActivity::class.java)
    }

    /** Chooses the first [count] rows and goes on to the name step, which is given [topic] when not null. */
    private fun Activity.choose(count: Int, topic: String?): Toolbar {
        // The adapter may still be null, which counts as 0 rows, so the wait lasts until at least
        // count participants are listed.
        waitUntil { (findViewById<ListView>(R.id.lv_participants)?.adapter?.count ?: 0) >= count }
        val list = findViewById<ListView>(R.id.lv_participants)
        (0 until count).forEach { list.setItemChecked(it, true) }
        findViewById<View>(R.id.btn_next).performClick()
        waitUntil { findViewById<EditText>(R.id.et_topic) != null }
        // A null topic leaves the name field untouched, as the smart class chat flow does.
        topic?.let { findViewById<EditText>(R.id.et_topic).setText(it) }
        // Returns the toolbar only once its create action is enabled, so callers can trigger the
        // action right away.
        return findViewById<Toolbar>(R.id.toolbar).also { toolbar -> waitUntil { toolbar.menu.findItem(R.id.action_create).isEnabled } }
    }

    /**
     * single throws when no conversation has the topic or more than one does, so a duplicate
     * creation also fails the test.
     */
    private fun conversation(topic: String) = synchronized(backend) { backend.collection("conversations").map { it.asJsonObject }.single { it.string("topic") == topic } }

    private fun Activity.conversationCreation(): CreateConversationActivity {
        waitUntil { findViewById<View>(R.id.btn_conversation).isShown }
        findViewById<View>(R.id.btn_conversation).performClick()
        // Tapping the conversation choice finishes the state screen at once, before the creation
        // screen is built.
        assertTrue(isFinishing)
        return next(CreateConversationActivity::class.java)
    }

    @Test
    fun aTeacherCreatesAConversationWithAParentItsChatOpensAndTheListShowsIt() {
        val state = openCreation()
        val create = state.conversationCreation()
        // The first participant row is the parent Paul Meyer, the one chosen below.
        assertEquals("Paul Meyer", create.findViewById<ListView>(R.id.lv_participants).also { waitUntil { it.adapter != null } }.adapter.getItem(0))

        // performIdentifierAction runs the create menu item as a tap would.
        create.choose(1, "Class party").menu.performIdentifierAction(R.id.action_create, 0)

        val chat = create.next(ChatConversationActivity::class.java)
        waitUntil { chat.findViewById<TextView>(R.id.tv_topic).text.toString() == "Class party" }
        assertTrue(create.isFinishing)
        val ids = synchronized(backend) { conversation("Class party").getAsJsonArray("members").map { it.asJsonObject.string("userId") } }
        // The member order is the creator first, then the chosen parent.
        assertEquals(listOf("user-teacher", "user-parent"), ids)

        // The list started the creation for a result, which the creation screen forwards.
        shadowOf(main).receiveResult(state.intent, shadowOf(create).resultCode, null)
        waitUntil { (main.findViewById<RecyclerView>(R.id.rv_conversations).adapter as ConversationsAdapter).currentList.any { it.topic == "Class party" } }
    }

    @Test
    fun aSchoolThatRefusesNewChatsSaysSoAndGoesBackToTheList() {
        val create = openCreation().conversationCreation()
        val toolbar = create.choose(1, "Class party")
        // The teacher's inventories are removed only after the name step is filled in, so the
        // refusal comes from the create request itself.
        synchronized(backend) { backend.collection("inventories").removeAll { it.asJsonObject.string("userId") == "user-teacher" } }

        toolbar.menu.performIdentifierAction(R.id.action_create, 0)

        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(create.getString(R.string.you_cannot_create_chats_in_this_school), dialog.findViewById<TextView>(android.R.id.message).text.toString())
        // button3 is the dialog's neutral button, the only one the test presses.
        dialog.findViewById<Button>(android.R.id.button3).performClick()
        waitUntil { create.isFinishing }
        // Even after the refusal the screen ends with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(create).resultCode)
    }

    @Test
    fun theNameStepOutlivesARotationAndCreatesTheConversationWithItsParticipants() {
        val state = openCreation()
        waitUntil { state.findViewById<View>(R.id.btn_conversation).isShown }
        state.findViewById<View>(R.id.btn_conversation).performClick()
        waitUntil { shadowOf(state).peekNextStartedActivity()?.component?.className == CreateConversationActivity::class.java.name }
        // Keeps the controller rather than only the activity, so the screen can be recreated
        // below.
        val screen = Robolectric.buildActivity(CreateConversationActivity::class.java, shadowOf(state).nextStartedActivity).setup()
        screen.get().choose(1, "Class party")

        // recreate destroys the activity and builds a new instance as a configuration change does,
        // so the topic and the chosen participant must survive it.
        val create = screen.recreate().get()

        waitUntil { create.findViewById<EditText>(R.id.et_topic)?.text?.toString() == "Class party" }
        val toolbar = create.findViewById<Toolbar>(R.id.toolbar).also { toolbar -> waitUntil { toolbar.menu.findItem(R.id.action_create).isEnabled } }
        toolbar.menu.performIdentifierAction(R.id.action_create, 0)
        // The chat must start from the recreated screen, and the members show that the participant
        // chosen before the recreation was kept.
        create.next(ChatConversationActivity::class.java)
        val ids = synchronized(backend) { conversation("Class party").getAsJsonArray("members").map { it.asJsonObject.string("userId") } }
        assertEquals(listOf("user-teacher", "user-parent"), ids)
    }

    @Test
    fun aSmartClassChatTheBackendFailedToCreateIsCreatedOnTheNextTap() {
        val state = openCreation()
        waitUntil { state.findViewById<View>(R.id.btn_smart_class_chat).isShown }
        state.findViewById<View>(R.id.btn_smart_class_chat).performClick()
        val toolbar = state.choose(1, null)
        // The backend refuses the first request.
        val sessions = synchronized(backend) { HashMap(backend.sessions).also { backend.sessions.clear() } }

        toolbar.menu.performIdentifierAction(R.id.action_create, 0)
        // The error is shown and the state screen stays open with its choice.
        refused(state.getString(R.string.server_error_message))
        // Restoring the sessions lets the second tap succeed with the same choice.
        synchronized(backend) { backend.sessions.putAll(sessions) }

        toolbar.menu.performIdentifierAction(R.id.action_create, 0)
        state.next(ChatConversationActivity::class.java)
    }

    @Test
    fun aTeacherCreatesASmartClassChatForAClassAndItIsStarted() {
        val state = openCreation()
        waitUntil { state.findViewById<View>(R.id.btn_smart_class_chat).isShown }
        state.findViewById<View>(R.id.btn_smart_class_chat).performClick()

        state.choose(1, null).menu.performIdentifierAction(R.id.action_create, 0)

        val chat = state.next(ChatConversationActivity::class.java)
        // No topic is typed in this flow, and the chat is named 1A after the chosen class,
        // class-1.
        waitUntil { chat.findViewById<TextView>(R.id.tv_topic).text.toString() == "1A" }
        val created = conversation("1A")
        // classIds is compared as serialized JSON, so order and count must match exactly.
        assertEquals("[\"class-1\"]", synchronized(backend) { created.get("classIds").toString() })
        assertEquals(listOf("user-teacher", "user-parent"), synchronized(backend) { created.getAsJsonArray("members").map { it.asJsonObject.string("userId") } })
        assertTrue(synchronized(backend) { created.get("isStarted").asBoolean })
    }

    @Test
    fun anAdminMakesAParticipantAdminAndRemovesThemOnTheInfoScreen() {
        val main = openMain("teacher@example.com")
        online()
        // Opens conv-1 directly with the chat's own intent factory instead of going through the
        // list.
        val chat = Robolectric.buildActivity(ChatConversationActivity::class.java, ChatConversationActivity.newIntent(main, "conv-1")).setup().get()
        waitUntil { chat.findViewById<TextView>(R.id.tv_topic).text.isNotEmpty() }
        chat.findViewById<View>(R.id.ll_conversation_info).performClick()
        // findViewsWithText matches views that contain the text, ignoring case, so an exact
        // comparison keeps "Paul Meyer" from also matching "Paul Meyer (admin)".
        fun participant(text: String): View? {
            val views = ArrayList<View>()
            chat.window.decorView.findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT)
            return views.firstOrNull { (it as TextView).text.toString() == text }
        }
        // members is the live array in the backend, so the asserts below see role and membership
        // changes as the backend stores them.
        val members = synchronized(backend) { backend.find("conversations", "id", "conv-1")!!.getAsJsonArray("members") }

        waitUntil { participant("Paul Meyer") != null && participant("Tessa Berg (admin)") != null }
        participant("Paul Meyer")!!.performClick()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ll_change_role).performClick()
        waitUntil { participant("Paul Meyer (admin)") != null }
        // Index 1 is Paul Meyer's membership, after the teacher at index 0.
        assertEquals("ADMIN", synchronized(backend) { members[1].asJsonObject.string("role") })

        participant("Paul Meyer (admin)")!!.performClick()
        // The role entry now offers make_member, which shows the participant is an admin before
        // the removal.
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tv_change_role)?.text == chat.getString(R.string.make_member) }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ll_remove_from_conversation).performClick()
        waitUntil { participant("Paul Meyer (admin)") == null }
        // After the removal only the teacher is left in conv-1.
        assertEquals(listOf("user-teacher"), synchronized(backend) { members.map { it.asJsonObject.string("userId") } })
    }

    @Test
    fun aParentOfASchoolWhereOnlyTeachersStartChatsIsTold() {
        // The school is limited to teachers starting chats before the parent opens the app, so the
        // state screen loads the limit.
        synchronized(backend) { backend.find("schools", "id", "school-1")!!.addProperty("conversationsStatus", "TEACHERS") }
        val main = openMain("parent@example.com", pupilId = "pupil-1")
        online()
        main.findViewById<CustomBottomNavigation>(R.id.btm_navigation_bar).selectedItemId = R.id.tab_conversations
        waitUntil { main.findViewById<View>(R.id.fab_create_conversation)?.isShown == true }
        main.findViewById<View>(R.id.fab_create_conversation).performClick()
        val state = main.next(ConversationStateActivity::class.java)

        waitUntil { state.findViewById<View>(R.id.tv_state_message).isShown }
        assertEquals(state.getString(R.string.conversations_only_teachers), state.findViewById<TextView>(R.id.tv_state_message).text.toString())
        // The choices to create a chat stay hidden while the message is shown.
        assertFalse(state.findViewById<View>(R.id.ll_choices).isShown)
    }

    /** The info screen of [conversationId], opened from its chat as the seeded teacher. */
    private fun openInfo(conversationId: String): ChatConversationActivity {
        val main = openMain("teacher@example.com")
        online()
        val chat = Robolectric.buildActivity(ChatConversationActivity::class.java, ChatConversationActivity.newIntent(main, conversationId)).setup().get()
        waitUntil { chat.findViewById<TextView>(R.id.tv_topic).text.isNotEmpty() }
        chat.findViewById<View>(R.id.ll_conversation_info).performClick()
        return chat
    }

    /**
     * Like participant in the admin test this matches the exact text, and it also requires the
     * view to be shown. Hidden screens in the same window may hold views with the same text.
     */
    private fun Activity.shown(text: String): View? {
        val views = ArrayList<View>()
        window.decorView.findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT)
        return views.firstOrNull { (it as TextView).text.toString() == text && it.isShown }
    }

    @Test
    fun anAdminClosesReopensAndLeavesAConversationFromItsInfoScreen() {
        val chat = openInfo("conv-1")
        val conversation = synchronized(backend) { backend.find("conversations", "id", "conv-1")!! }

        waitUntil { chat.shown(chat.getString(R.string.close_conversation)) != null }
        chat.shown(chat.getString(R.string.close_conversation))!!.performClick()
        waitUntil { chat.shown(chat.getString(R.string.reopen_conversation)) != null }
        assertTrue(synchronized(backend) { conversation.get("isClosed").asBoolean })
        // Back leaves the info screen and returns to the chat itself, which is then checked for
        // its closed state.
        chat.onBackPressed()
        // A closed chat shows the disabled message in place of the send button.
        waitUntil { chat.findViewById<View>(R.id.tv_disabled_message).isShown }
        assertFalse(chat.findViewById<View>(R.id.btn_send).isShown)

        chat.findViewById<View>(R.id.ll_conversation_info).performClick()
        waitUntil { chat.shown(chat.getString(R.string.reopen_conversation)) != null }
        chat.shown(chat.getString(R.string.reopen_conversation))!!.performClick()
        waitUntil { chat.shown(chat.getString(R.string.close_conversation)) != null }
        assertFalse(synchronized(backend) { conversation.get("isClosed").asBoolean })

        chat.shown(chat.getString(R.string.leave_conversation))!!.performClick()
        waitUntil { chat.isFinishing }
        // After the teacher leaves, only the parent remains a member.
        assertEquals(listOf("user-parent"), synchronized(backend) { conversation.getAsJsonArray("members").map { it.asJsonObject.string("userId") } })
    }

    /**
     * Builds a conversation with the fixed id conv-smart, the given classes, the teacher as admin
     * and the parent as member. It adds the object to the backend's store and returns that same
     * object, because apply returns its receiver, so later reads see the backend's changes to it.
     */
    private fun smartClassChat(vararg classIds: String) = JsonObject().apply {
        listOf("id" to "conv-smart", "organizationId" to "school-1", "topic" to "Year group", "createdBy" to "user-teacher", "createdAt" to "2026-03-01T07:00:00Z")
            .forEach { (key, value) -> addProperty(key, value) }
        add("classIds", JsonArray().apply { classIds.forEach { add(it) } })
        add("members", JsonParser.parseString("""[{"userId": "user-teacher", "role": "ADMIN"}, {"userId": "user-parent", "role": "MEMBER"}]"""))
        synchronized(backend) { backend.collection("conversations").add(this) }
    }

    @Test
    fun aClassShowsItsParticipantsAndRemovingItDropsThem() {
        val created = smartClassChat("class-1", "class-2")
        val chat = openInfo("conv-smart")

        // 1A is shown for class-1, and in the first test 2B for class-2.
        waitUntil { chat.shown("1A") != null }
        chat.shown("1A")!!.performClick()
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.ll_view_participants)?.isShown == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ll_view_participants).performClick()
        // Viewing the class's participants lists Paul Meyer and hides the class list, so 2B is no
        // longer shown.
        waitUntil { chat.shown("Paul Meyer") != null && chat.shown("2B") == null }
        chat.onBackPressed()
        waitUntil { chat.shown("1A") != null }
        chat.shown("1A")!!.performClick()
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.ll_remove_from_conversation)?.isShown == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ll_remove_from_conversation).performClick()
        // Removing a class asks for confirmation in an AlertDialog, and its positive button
        // confirms.
        waitUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        // Once class-1 is gone, 2B is still listed, and the parent, reached only through that
        // class, is dropped from the members.
        waitUntil { chat.shown("1A") == null && chat.shown("2B") != null }
        assertEquals("[\"class-2\"]", synchronized(backend) { created.get("classIds").toString() })
        assertEquals(listOf("user-teacher"), synchronized(backend) { created.getAsJsonArray("members").map { it.asJsonObject.string("userId") } })
    }

    @Test
    fun removingTheLastClassAsksFirstAndClosesTheChat() {
        val created = smartClassChat("class-1")
        val chat = openInfo("conv-smart")

        waitUntil { chat.shown("1A") != null }
        chat.shown("1A")!!.performClick()
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.ll_remove_from_conversation)?.isShown == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ll_remove_from_conversation).performClick()
        // The confirmation text is formatted with the class name, 1A.
        val confirm = chat.getString(R.string.removing_last_class_closes_chat, "1A")
        waitUntil { chat.shown(confirm) != null }
        (chat.shown(confirm)!!.parent as ViewGroup).getChildAt(1).performClick()

        waitUntil { chat.isFinishing }
        // Removing the only class closes the chat, and the stored conversation is marked closed.
        assertTrue(created.get("isClosed").asBoolean)
    }
}
