/*
 * Writes and edits messages through the app's own screens. A teacher or parent opens main, picks a
 * type from the create button's popup, fills the creation screen and sends it. Each test then
 * reads what was stored from the backend's messages collection. Screens that the creation screen
 * starts for a result are built and driven by answer, which passes their result back with
 * receiveResult. Since the start also queues other screens, helpers drain started intents until
 * they reach the wanted one. Steps that depend on asynchronous work are awaited with waitUntil.
 */
package com.renvirix.messages

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.MaterialToolbar
import com.google.gson.JsonArray
import com.renvirix.R
import com.renvirix.data.enums.MessageTemplate
import com.renvirix.presentation.model.messages.MessageDetailsData
import com.renvirix.main.MainTest
import com.renvirix.presentation.adapter.messages.MessagesAdapter
import com.renvirix.presentation.screen.main.MainActivity
import com.renvirix.presentation.screen.message.creation.CreateEditMessageActivity
import com.renvirix.ui.activities.AddAttachmentsActivity_
import com.renvirix.ui.activities.ChooseMessageTemplateActivity_
import com.renvirix.ui.activities.MessageDetailsActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu

class MessageCreateTest : MainTest() {

    /**
     * Topics in the list's current order, with the newest first as the first test relies on.
     */
    private fun MainActivity.topics() = (findViewById<RecyclerView>(R.id.rv_messages).adapter as MessagesAdapter).currentList.map { it.topic }

    /**
     * Opens the create button's menu option with this title; its creation screen, once the checks pass.
     */
    private fun MainActivity.create(option: Int): CreateEditMessageActivity {
        // Waits until the message list has loaded before tapping the create button.
        waitUntil { topics().isNotEmpty() }
        findViewById<View>(R.id.fab_create_message).performClick()
        waitUntil { ShadowPopupMenu.getLatestPopupMenu() != null }
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        // Matches the item by its title against the string resource. first throws if no option has
        // that title.
        val item = (0 until popup.menu.size()).map(popup.menu::getItem).first { it.title == getString(option) }
        // Calls the popup's click listener directly through its shadow, then dismisses the popup.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(item)
        popup.dismiss()
        return Robolectric.buildActivity(CreateEditMessageActivity::class.java, started(CreateEditMessageActivity::class.java)).setup().get()
    }

    /**
     * The next start of this screen (the app's start also opens its system messages).
     */
    private fun Activity.started(screen: Class<*>): Intent {
        var found: Intent? = null
        waitUntil {
            // Consumes and discards started intents for other screens until one names the wanted
            // class.
            found = generateSequence { shadowOf(this).nextStartedActivity }.firstOrNull { it.component?.className == screen.name }
            found != null
        }
        return found!!
    }

    private fun FragmentActivity.toolbar(): MaterialToolbar {
        // Runs pending fragment transactions on each poll, so a toolbar inside a fragment gets
        // attached and shown.
        waitUntil { supportFragmentManager.executePendingTransactions(); findViewById<View>(R.id.toolbar)?.isShown == true }
        return findViewById(R.id.toolbar)
    }

    /**
     * Runs the toolbar menu item with this id as if it had been tapped.
     */
    private fun FragmentActivity.menuClick(id: Int) = toolbar().menu.performIdentifierAction(id, 0)

    private fun FragmentActivity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /**
     * Drives the screen this one started for a result ([answer]), then hands its result back.
     */
    private fun <A : Activity> Activity.answer(screen: Class<A>, answer: (A) -> Unit) {
        val started = startedForResult { it.component?.className == screen.name }
        val other = Robolectric.buildActivity(screen, started.intent).setup().get()
        answer(other)
        waitUntil { other.isFinishing }
        // Delivers the other screen's result code and data to this activity against the intent of
        // the original request.
        shadowOf(this).receiveResult(started.intent, shadowOf(other).resultCode, shadowOf(other).resultIntent)
    }

    private fun Activity.startedForResult(which: (Intent) -> Boolean): ShadowActivity.IntentForResult {
        var found: ShadowActivity.IntentForResult? = null
        waitUntil {
            // Drains results-requested starts in order, dropping any that do not match.
            found = generateSequence { shadowOf(this).nextStartedActivityForResult }.firstOrNull { which(it.intent) }
            found != null
        }
        return found!!
    }

    private fun dialog(): AlertDialog {
        // Waits until the latest dialog is showing; a dialog that was created but not shown is not
        // accepted.
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    /**
     * first throws if no stored message has this topic, which fails the test.
     */
    private fun sent(topic: String) = synchronized(backend) { backend.collection("messages").map { it.asJsonObject }.first { it.get("topic").asString == topic } }

    @Test
    fun aTeacherWritesAMessageFromATemplateWithAnAttachmentAndItShowsInTheList() {
        online()
        val main = openMain("teacher@example.com")
        val create = main.create(R.string.new_message)

        create.type(R.id.re_message, "Only a text")
        // Text alone leaves next disabled; it becomes enabled only once the template has filled
        // the topic.
        assertFalse(create.toolbar().menu.findItem(R.id.action_next).isEnabled)

        create.findViewById<View>(R.id.iv_template).performClick()
        create.answer(ChooseMessageTemplateActivity_::class.java) { list ->
            val view = list.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ListView
            waitUntil { (view.adapter?.count ?: 0) == 1 }
            view.performItemClick(view, 0, 0)
        }
        waitUntil { create.findViewById<EditText>(R.id.et_topic).text.toString() == "Homework for the week" }
        assertTrue(create.toolbar().menu.findItem(R.id.action_next).isEnabled)

        // A small file in the cache directory, which the picker returns as a file URI.
        val file = File(create.cacheDir, "reading-list.pdf").apply { writeText("pages 10-12") }
        create.findViewById<View>(R.id.tv_attachments).performClick()
        create.answer(AddAttachmentsActivity_::class.java) { picker ->
            val pick = picker.startedForResult { it.action == Intent.ACTION_GET_CONTENT }
            shadowOf(picker).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        }
        waitUntil { create.findViewById<TextView>(R.id.tv_attachments).text == "1" }

        create.menuClick(R.id.action_next)
        waitUntil { create.findViewById<ViewGroup>(R.id.ll_recipients)?.childCount == 1 }
        // One recipient checkbox, showing the class's seeded pupil.
        assertEquals("Mia Meyer", (create.findViewById<ViewGroup>(R.id.ll_recipients).getChildAt(0) as CheckBox).text)
        create.menuClick(R.id.action_send)

        waitUntil { create.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(create).resultCode)
        val message = sent("Homework for the week")
        // The message goes to the whole class, with the file as its first attachment.
        assertEquals("All", message.get("recipientsType").asString)
        assertEquals("reading-list.pdf", message.getAsJsonArray("attachments")[0].asJsonObject.get("name").asString)
        waitUntil { main.topics().first() == "Homework for the week" }
    }

    @Test
    fun aSurveyIsSentWithItsOptionsAndBackAsksBeforeDiscarding() {
        online()
        val main = openMain("teacher@example.com")
        val create = main.create(R.string.new_survey)

        create.type(R.id.et_topic, "Trip day")
        // The toolbar's navigation icon is its ImageButton child. Clicking it acts as back and
        // asks before discarding.
        create.toolbar().let { toolbar -> (0 until toolbar.childCount).map(toolbar::getChildAt).first { it is ImageButton }.performClick() }
        val dialog = dialog()
        assertEquals(create.getString(R.string.discard_changes), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // The negative button keeps the screen open along with its text.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        assertFalse(create.isFinishing)

        create.type(R.id.re_message, "Which day suits you?")
        create.menuClick(R.id.action_next)
        waitUntil { create.findViewById<View>(R.id.et_options)?.isShown == true }
        // One option per line. The trailing newline leaves an empty last line, which is not sent,
        // so the survey has two options.
        create.type(R.id.et_options, "Monday\nFriday\n")
        create.menuClick(R.id.action_next)
        waitUntil { create.findViewById<ViewGroup>(R.id.ll_recipients)?.childCount == 1 }
        create.menuClick(R.id.action_send)

        waitUntil { create.isFinishing }
        val survey = sent("Trip day")
        assertEquals("Survey", survey.get("messageType").asString)
        assertEquals(listOf("Monday", "Friday"), survey.getAsJsonArray("options").map { it.asString })
    }

    @Test
    fun anEventAsksWhoAttendsAndAVideoLessonNeedsUnitsLeft() {
        online()
        val main = openMain("teacher@example.com")
        val create = main.create(R.string.new_event)
        create.type(R.id.et_topic, "Parents' evening")
        create.type(R.id.re_message, "In the hall")
        create.menuClick(R.id.action_next)
        waitUntil { create.findViewById<View>(R.id.cb_attendance)?.isShown == true }
        create.findViewById<View>(R.id.cb_attendance).performClick()

        // Sets remaining to 0 on the first featureUnits record before the video box is ticked, so
        // the check finds no units left.
        synchronized(backend) { backend.collection("featureUnits")[0].asJsonObject.addProperty("remaining", 0) }
        create.findViewById<View>(R.id.cb_video_call).performClick()
        assertEquals(create.getString(R.string.video_units_used_up), dialog().findViewById<TextView>(android.R.id.message)!!.text.toString())
        // The box stays unchecked while the dialog explains the reason.
        assertFalse(create.findViewById<CheckBox>(R.id.cb_video_call).isChecked)
        // dialog() returns the same latest dialog, which is then closed with its negative button.
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()

        create.menuClick(R.id.action_next)
        waitUntil { create.findViewById<ViewGroup>(R.id.ll_recipients)?.childCount == 1 }
        create.menuClick(R.id.action_send)
        waitUntil { create.isFinishing }
        val event = sent("Parents' evening")
        assertEquals("Event", event.get("messageType").asString)
        assertTrue(event.get("isAttendanceRequired").asBoolean)
        assertFalse(event.get("isVideoLesson").asBoolean)
    }

    @Test
    fun aParentsAbsenceNoticeReachesTheTeachersAfterTheMutedWarning() {
        online()
        val main = openMain("parent@example.com", pupilId = "pupil-1")
        val create = main.create(R.string.absence_notice)
        create.type(R.id.et_topic, "Mia is ill")
        create.type(R.id.re_message, "She stays at home today.")
        create.menuClick(R.id.action_next)

        // A parent's notice shows the informed-about-absence hint once the hint has text.
        waitUntil { create.findViewById<TextView>(R.id.tv_hint)?.let { it.isShown && it.text.isNotEmpty() } == true }
        assertEquals(create.getString(R.string.informed_about_absence), create.findViewById<TextView>(R.id.tv_hint).text.toString())
        // Two recipients are listed for the parent.
        waitUntil { create.findViewById<ViewGroup>(R.id.ll_recipients).childCount == 2 }
        create.menuClick(R.id.action_send)
        // Sending first asks for confirmation, and the positive button goes on.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        // Sending starts the main screen before this screen finishes.
        create.started(MainActivity::class.java)
        waitUntil { create.isFinishing }
        val notice = sent("Mia is ill")
        assertEquals("Absence", notice.get("messageType").asString)
        assertEquals("Teachers", notice.get("recipientsType").asString)
        // Stored as an absence notice to the teachers, sent by the parent.
        assertEquals("user-parent", notice.get("senderId").asString)
    }

    @Test
    fun theCreatorEditsAMessagesNoteAndNotifiesTheRecipients() {
        online()
        val main = openMain("teacher@example.com")
        waitUntil { "Class trip to the zoo" in main.topics() }
        // Marks message-1 as read by the parent, so that the reset below can be seen.
        synchronized(backend) { backend.find("messages", "id", "message-1")!!.add("readBy", JsonArray().apply { add("user-parent") }) }
        val details = Robolectric.buildActivity(
            MessageDetailsActivity::class.java,
            MessageDetailsActivity.newIntent(main, MessageDetailsData("message-1", "", "school-1", MessageTemplate.UNDEFINED))
        ).setup().get()
        val toolbar = details.findViewById<MaterialToolbar>(R.id.nc_toolbar)
        // The creator's toolbar has a single item, which opens the note editor.
        waitUntil { toolbar.menu.size() == 1 }
        toolbar.menu.performIdentifierAction(toolbar.menu.getItem(0).itemId, 0)

        waitUntil { details.supportFragmentManager.executePendingTransactions(); details.findViewById<View>(R.id.notes)?.isShown == true }
        details.type(R.id.notes, "Bring a raincoat")
        details.findViewById<View>(R.id.notify_recipients_btn).performClick()
        // Confirming the dialog saves the note and notifies the recipients.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        waitUntil { details.findViewById<TextView>(R.id.tv_note).text == "Bring a raincoat" }
        val message = synchronized(backend) { backend.find("messages", "id", "message-1")!! }
        assertEquals("Bring a raincoat", message.get("note").asString)
        // readBy is emptied, so the recipients see the message as unread again.
        assertEquals(0, message.getAsJsonArray("readBy").size())
    }

    @Test
    fun aPaymentRequestAsksEachPupilOfTheClassForItsAmount() {
        online()
        val main = openMain("teacher@example.com")
        val create = main.create(R.string.payment_request)

        create.type(R.id.et_topic, "Theatre tickets")
        create.type(R.id.re_message, "For the play in June.")
        // Next stays disabled while no amount is entered.
        assertFalse(create.toolbar().menu.findItem(R.id.action_next).isEnabled)
        val amount = create.findViewById<EditText>(R.id.et_amount)
        "12,50,".forEach { amount.text.append(it) }
        assertEquals("12,50", amount.text.toString())
        create.menuClick(R.id.action_next)
        waitUntil { create.findViewById<ViewGroup>(R.id.ll_recipients)?.childCount == 1 }
        create.menuClick(R.id.action_send)

        waitUntil { create.isFinishing }
        val id = sent("Theatre tickets").get("id").asString
        // single requires exactly one payment member for this request, meaning one per pupil of
        // the class.
        val member = synchronized(backend) { backend.collection("paymentMembers").map { it.asJsonObject }.single { it.get("paymentRequestId").asString == id } }
        assertEquals("pupil-1", member.get("externalKey").asString)
        // The decimal comma is read as 12.5, and that amount is stored as the pupil's due amount.
        assertEquals(12.5, member.get("dueAmount").asDouble, 0.0)
    }
}
