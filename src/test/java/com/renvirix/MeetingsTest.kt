/*
 * Tests meeting booking and video meetings through the events sub-tab of the class messages, with
 * a parent and a teacher signing in one after the other against the same backend. Meeting messages
 * open either the booking screen, whose slots are CheckBox rows, or the video meeting screen,
 * whose start button opens the meeting room as a VIEW intent. Tests change backend records
 * directly under its lock to act as other users, before a screen opens or between the choice and
 * the booking. started(condition) drains the queue of started intents until one matches, because
 * the app also starts other screens meanwhile.
 */
package com.renvirix

import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.string
import com.google.android.material.tabs.TabLayout
import com.renvirix.main.MainTest
import com.renvirix.presentation.adapter.messages.MessagesAdapter
import com.renvirix.presentation.screen.main.MainActivity
import com.renvirix.presentation.screen.meeting.book.BookMeetingActivity
import com.renvirix.presentation.screen.meeting.videocall.StartVideoMeetingActivity
import com.renvirix.ui.activities.MessageDetailsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class MeetingsTest : MainTest() {

    /**
     * Goes online first, since the screens only sync when online; tab 2 of the message tabs is the
     * events list.
     */
    private fun openEvents(email: String): MainActivity {
        online()
        val main = openMain(email, "class-1", pupilId = if (email.startsWith("parent")) "pupil-1" else null)
        main.findViewById<TabLayout>(R.id.tl_messages_tabs).getTabAt(2)!!.select()
        return main
    }

    private val MainActivity.list: RecyclerView get() = findViewById(R.id.rv_messages)

    /**
     * Topics in the adapter's submitted order, laid out or not.
     */
    private fun MainActivity.topics() = (list.adapter as MessagesAdapter).currentList.map { it.topic }

    /** The laid-out row, scrolled into view. */
    private fun MainActivity.row(position: Int): View? =
        list.findViewHolderForAdapterPosition(position)?.itemView ?: null.also { list.scrollToPosition(position) }

    /** The started intent that the condition picks (the app also starts its system messages). */
    private fun android.app.Activity.started(condition: (Intent) -> Boolean): Intent {
        // Each poll takes one intent off the queue; ones that fail the condition are dropped, not
        // put back.
        var intent: Intent? = null
        waitUntil(10000) { intent = shadowOf(this).nextStartedActivity?.takeIf(condition); intent != null }
        return intent!!
    }

    /**
     * Picks the intent whose component is the wanted activity, then builds and resumes that
     * activity.
     */
    private inline fun <reified T : android.app.Activity> android.app.Activity.next(): T =
        Robolectric.buildActivity(T::class.java, started { it.component?.className == T::class.java.name }).setup().get()

    /**
     * Expects the meeting message at position 0 and waits until its row is laid out with the
     * booking button shown.
     */
    private fun MainActivity.openBooking(): BookMeetingActivity {
        waitUntil(10000) { "Meeting with Mia's parents" in topics() && row(0)?.findViewById<View>(R.id.btn_plan_meetings)?.isShown == true }
        row(0)!!.findViewById<View>(R.id.btn_plan_meetings).performClick()
        return next()
    }

    /**
     * Waits for the slot row to be laid out; each slot row is itself the CheckBox.
     */
    private fun BookMeetingActivity.slot(position: Int): CheckBox {
        val slots = findViewById<RecyclerView>(R.id.rv_slots)
        waitUntil(10000) { slots.findViewHolderForAdapterPosition(position) != null }
        return slots.findViewHolderForAdapterPosition(position)!!.itemView as CheckBox
    }

    /**
     * The index is looked up again on every use, because the list can reorder while it syncs; row
     * scrolls to it when it is not laid out.
     */
    private fun MainActivity.openMeeting(): StartVideoMeetingActivity {
        waitUntil(10000) { "Meeting with Mia's parents" in topics() }
        waitUntil(10000) { row(topics().indexOf("Meeting with Mia's parents")) != null }
        row(topics().indexOf("Meeting with Mia's parents"))!!.findViewById<View>(R.id.rl_message_item).performClick()
        return next()
    }

    /**
     * Reads the message of the latest dialog; fails with an exception if no dialog was shown.
     */
    private fun dialogText() = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString()

    @Test
    fun aParentBooksAFreeSlotThatTheTeacherThenSeesBooked() {
        val booking = openEvents("parent@example.com").openBooking()
        // Slot 0 is already checked and slot 1 is free.
        waitUntil(10000) { booking.slot(0).isChecked && booking.slot(1).isEnabled && !booking.slot(1).isChecked }
        // A slot's label is its start and end time, as "09:00 - 09:15".
        assertTrue(Regex("\\d\\d:\\d\\d - \\d\\d:\\d\\d").matches(booking.slot(1).text))

        booking.slot(1).performClick()
        waitUntil(10000) { booking.slot(1).isChecked }
        booking.findViewById<View>(R.id.btn_book).performClick()

        // Slot position 1 is the backend record "slot-2"; booking stores the parent's pupil id on
        // it.
        waitUntil(10000) { synchronized(backend) { backend.find("meetingSlots", "id", "slot-2")!!.string("pupilId") } == "pupil-1" }
        // After booking, the parent still sees the slot as checked and enabled.
        waitUntil(10000) { booking.slot(1).isChecked && booking.slot(1).isEnabled }

        val teacher = openEvents("teacher@example.com")
        // The teacher has two messages with this topic, and openBooking opens the one at position
        // 0.
        waitUntil(10000) { teacher.topics().count { it == "Meeting with Mia's parents" } == 2 }
        val teachersView = teacher.openBooking()
        // For the teacher a slot booked by a parent is disabled and marked "(booked)", while free
        // slots stay enabled.
        waitUntil(10000) { !teachersView.slot(1).isEnabled && teachersView.slot(1).text.endsWith("(booked)") && teachersView.slot(2).isEnabled }
        // The teacher cannot book, so the book button is gone.
        assertEquals(View.GONE, teachersView.findViewById<View>(R.id.btn_book).visibility)
    }

    @Test
    fun aSlotBookedForAnotherChildCannotBePickedAndOneTakenMeanwhileIsRefused() {
        // Booked for another pupil before the screen loads.
        synchronized(backend) { backend.find("meetingSlots", "id", "slot-2")!!.addProperty("pupilId", "pupil-9") }
        val booking = openEvents("parent@example.com").openBooking()
        waitUntil(10000) { !booking.slot(1).isEnabled && booking.slot(2).isEnabled }

        // A click on the disabled slot does nothing; only slot 2 gets checked.
        booking.slot(1).performClick()
        booking.slot(2).performClick()
        waitUntil(10000) { booking.slot(2).isChecked }
        assertFalse(booking.slot(1).isChecked)

        // Slot 3 is taken by another pupil after the parent chose it but before booking.
        synchronized(backend) { backend.find("meetingSlots", "id", "slot-3")!!.addProperty("pupilId", "pupil-9") }
        booking.findViewById<View>(R.id.btn_book).performClick()
        waitUntil(10000) { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals(booking.getString(R.string.meeting_slot_taken), dialogText())
        // After the refusal the taken slot and the book button are disabled.
        waitUntil(10000) { !booking.slot(2).isEnabled && !booking.findViewById<View>(R.id.btn_book).isEnabled }
    }

    @Test
    fun theTeacherStartsAMeetingThatItsParentThenJoins() {
        val parentsCall = openEvents("parent@example.com").openMeeting()
        parentsCall.findViewById<View>(R.id.btn_start).performClick()
        waitUntil(10000) { ShadowDialog.getLatestDialog()?.isShowing == true }
        // A parent cannot start a meeting; before the teacher starts it, a dialog says so.
        assertEquals("Tessa Berg has not started the video meeting yet.", dialogText())

        val call = openEvents("teacher@example.com").openMeeting()
        val minutes = call.findViewById<TextView>(R.id.tv_remaining_minutes)
        waitUntil(10000) { minutes.isShown }
        // The remaining video minutes come from the school's feature units.
        assertEquals("Video minutes left for your school: 30", minutes.text.toString())
        call.findViewById<View>(R.id.btn_start).performClick()
        val opened = call.started { it.action == Intent.ACTION_VIEW }
        // Starting opens the slot's video room.
        assertEquals(synchronized(backend) { backend.find("meetingSlots", "id", "slot-1")!!.string("videoRoom") }, opened.dataString)

        val parentsSecondTry = openEvents("parent@example.com").openMeeting()
        parentsSecondTry.findViewById<View>(R.id.btn_start).performClick()
        // Once the teacher has started, the parent's start opens the same room.
        assertEquals(opened.dataString, parentsSecondTry.started { it.action == Intent.ACTION_VIEW }.dataString)
    }

    @Test
    fun aVideoLessonMessageOpensItsRoomFromItsDetails() {
        // Flagged as a video conference, the ordinary message gets a video button in its details.
        synchronized(backend) { backend.find("messages", "id", "message-1")!!.addProperty("isVideoConference", true) }
        online()
        val main = openMain("parent@example.com", "class-1", "pupil-1")
        waitUntil(10000) { "Class trip to the zoo" in main.topics() && main.row(main.topics().indexOf("Class trip to the zoo")) != null }
        main.row(main.topics().indexOf("Class trip to the zoo"))!!.findViewById<View>(R.id.cl_message_item).performClick()
        val details = main.next<MessageDetailsActivity>()
        waitUntil(10000) { details.findViewById<View>(R.id.btn_video).isShown }

        details.findViewById<View>(R.id.btn_video).performClick()
        val lesson = details.next<StartVideoMeetingActivity>()
        lesson.findViewById<View>(R.id.btn_start).performClick()
        // A video lesson opens a room built from the message id.
        assertEquals("https://video.example/lessons/message-1", lesson.started { it.action == Intent.ACTION_VIEW }.dataString)
    }

    @Test
    fun aSchoolOutOfVideoMinutesGivesAParentTheLimitText() {
        // No minutes left for the school.
        synchronized(backend) { backend.find("featureUnits", "schoolId", "school-1")!!.addProperty("remaining", 0) }
        val call = openEvents("parent@example.com").openMeeting()
        call.findViewById<View>(R.id.btn_start).performClick()
        waitUntil(10000) { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The parent gets the limit text for parents.
        assertEquals(call.getString(R.string.reached_minutes_limit_parent), dialogText())
    }
}
