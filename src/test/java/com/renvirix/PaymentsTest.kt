/*
 * Tests a payment request message: the teacher's three member lists and member actions, the
 * parent's payment flow and the check list sub-tab, against the seeded backend. openPayment opens
 * the main screen, finds the payment message, opens it and builds the details screen. It keeps
 * that screen's controller in the payment field, so recreateAndShowTheMessage always works on the
 * screen most recently opened, and openPayment must run before it. Member actions go through a
 * bottom sheet that actions opens from a row's options button. Results are checked both on the
 * screen and in the backend records, read under the backend's lock.
 */
package com.renvirix

import android.content.DialogInterface
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import com.renvirix.main.MainTest
import com.renvirix.presentation.adapter.messages.MessagesAdapter
import com.renvirix.presentation.adapter.messages.PaymentMembersAdapter
import com.renvirix.presentation.screen.checklist.CheckListFragment
import com.renvirix.presentation.screen.message.payment.teacher_details.PaymentDetailsFragment
import com.renvirix.ui.activities.MessageDetailsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class PaymentsTest : MainTest() {

    /**
     * Opens the seeded payment message from the messages sub-tab, as the teacher or the child's parent.
     */
    private fun openPayment(email: String = "teacher@example.com"): MessageDetailsActivity {
        // Online first, since the messages sync only when online.
        online()
        val main = openMain(email, pupilId = if (email.startsWith("parent")) "pupil-1" else null)
        val list = main.findViewById<RecyclerView>(R.id.rv_messages)
        // Looked up again on each call, because the list can change while it syncs; -1 until the
        // message is listed.
        fun position() = (list.adapter as MessagesAdapter).currentList.indexOfFirst { it.topic == "Zoo tickets" }
        waitUntil { position() >= 0 }
        // Scrolling first lets the row be laid out, so that its view holder exists.
        list.scrollToPosition(position())
        waitUntil { list.findViewHolderForAdapterPosition(position()) != null }
        list.findViewHolderForAdapterPosition(position())!!.itemView.findViewById<View>(R.id.cl_message_item).performClick()
        waitUntil { shadowOf(main).peekNextStartedActivity() != null }
        // The controller is kept so the test can recreate this screen later.
        return Robolectric.buildActivity(MessageDetailsActivity::class.java, shadowOf(main).nextStartedActivity).also { payment = it }.setup().get()
    }

    /**
     * Set by each openPayment call; a second call replaces the first screen's controller.
     */
    private lateinit var payment: ActivityController<MessageDetailsActivity>

    /** The payment screen as the system makes it again (rotation, process restore), then its Message tab. */
    private fun recreateAndShowTheMessage(): MessageDetailsActivity {
        // recreate destroys and rebuilds the activity, restoring its saved state as the system
        // would.
        val again = payment.recreate().get()
        // Tab 0 is the Message tab.
        again.findViewById<TabLayout>(R.id.tl_tabs).getTabAt(0)!!.select()
        // Done once the message shows and the payment frame is gone, so the tabs work after
        // recreation.
        waitUntil { again.text(R.id.tv_topic) == "Zoo tickets" && again.findViewById<View>(R.id.fl_payment).visibility == View.GONE }
        return again
    }

    /**
     * First names in the adapter's submitted order; a missing list or adapter gives an empty list.
     */
    private fun MessageDetailsActivity.names(list: Int) =
        (findViewById<RecyclerView>(list)?.adapter as PaymentMembersAdapter?)?.currentList.orEmpty().map { it.firstName }

    /**
     * Fails when the screen has no view with that id.
     */
    private fun MessageDetailsActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * single() fails when no details fragment or more than one is attached.
     */
    private fun MessageDetailsActivity.details() = supportFragmentManager.fragments.filterIsInstance<PaymentDetailsFragment>().single()

    /** The member's action sheet, from the options of the member's row. */
    private fun MessageDetailsActivity.actions(list: Int, name: String): View {
        // indexOf gives -1 for a missing name; then no view holder ever appears and the wait times
        // out.
        val rows = findViewById<RecyclerView>(list)
        val position = names(list).indexOf(name)
        waitUntil { rows.findViewHolderForAdapterPosition(position) != null }
        rows.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.iv_options).performClick()
        // The sheet is shown by tag; its view exists only after it has been created.
        waitUntil { supportFragmentManager.findFragmentByTag("ActionPaymentParticipantBaseBottomSheet")?.view != null }
        return (supportFragmentManager.findFragmentByTag("ActionPaymentParticipantBaseBottomSheet") as DialogFragment).requireView()
    }

    /**
     * Runs the block on the member's backend record while holding the lock; a missing id fails at
     * the !!.
     */
    private fun <T> member(id: String, use: JsonObject.() -> T) = synchronized(backend) { backend.find("paymentMembers", "id", id)!!.use() }

    /**
     * Confirms through the positive button of the latest AlertDialog.
     */
    private fun confirm() = (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

    @Test
    fun theTeacherSeesThePaymentsThreeLists() {
        val details = openPayment()

        // The lists fill in on their own; once the paid list is set, the other two are checked
        // without waiting.
        waitUntil { details.names(R.id.rv_paid_members) == listOf("Noah") }
        assertEquals(listOf("Mia", "Ben"), details.names(R.id.rv_open_members))
        assertEquals(listOf("Emma"), details.names(R.id.rv_partially_members))
        assertEquals("Zoo tickets", details.text(R.id.tv_payment_reason))
        // Received of total; four members at EUR 20.00 each give the EUR 80.00 total.
        assertEquals("EUR 25.00 / EUR 80.00", details.text(R.id.tv_payment_received))
        // Every member is due the same amount.
        assertEquals("Same amount for every pupil", details.text(R.id.tv_amount_per_pupil_type))

        details.findViewById<TabLayout>(R.id.tl_tabs).getTabAt(0)!!.select()
        // The Message tab removes the payment details fragment and shows the message toolbar.
        waitUntil { details.supportFragmentManager.fragments.none { it is PaymentDetailsFragment } }
        assertEquals(View.VISIBLE, details.findViewById<View>(R.id.nc_toolbar).visibility)
        assertEquals("Zoo tickets", details.text(R.id.tv_topic))
    }

    @Test
    fun aRecreatedPaymentScreenClosesItsActionSheetAndItsTabsStillWork() {
        val details = openPayment()
        waitUntil { "Ben" in details.names(R.id.rv_open_members) }
        // Leaves a member's action sheet open.
        details.actions(R.id.rv_open_members, "Ben")

        val again = recreateAndShowTheMessage()
        // The sheet is not restored when the screen is made again.
        assertEquals(null, again.supportFragmentManager.findFragmentByTag("ActionPaymentParticipantBaseBottomSheet"))

        // Replaces the kept controller, so the next recreate works on the parent's screen.
        val parents = openPayment("parent@example.com")
        waitUntil { parents.findViewById<View>(R.id.l_choose_payment_method)?.visibility == View.VISIBLE }
        // The parent's screen must also come back on its Message tab.
        recreateAndShowTheMessage()
    }

    @Test
    fun markingMembersPaidAndUnpaidMovesThemBetweenTheLists() {
        val details = openPayment()
        waitUntil { "Ben" in details.names(R.id.rv_open_members) }

        // Marking paid needs no confirmation.
        details.actions(R.id.rv_open_members, "Ben").findViewById<View>(R.id.tv_mark_as_paid).performClick()

        // The marked member joins the paid list ahead of the one already there.
        waitUntil { details.names(R.id.rv_paid_members) == listOf("Ben", "Noah") }
        // Marking paid stores the full amount due.
        assertEquals(20f, member("pm-2") { get("paidAmount").asFloat })

        details.actions(R.id.rv_paid_members, "Noah").findViewById<View>(R.id.tv_mark_as_unpaid).performClick()
        // Marking unpaid asks first.
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        confirm()
        waitUntil { details.names(R.id.rv_open_members) == listOf("Mia", "Noah") }
        // Marking unpaid resets the paid amount to zero.
        assertEquals(0f, member("pm-4") { get("paidAmount").asFloat })
    }

    @Test
    fun aPartialAmountIsStoredAndASecondSeparatorIsRefused() {
        val details = openPayment()
        waitUntil { "Mia" in details.names(R.id.rv_open_members) }

        // Opens the partial amount form, whose field appears once the form is shown.
        details.actions(R.id.rv_open_members, "Mia").findViewById<View>(R.id.tv_add_partial_amount).performClick()
        waitUntil { details.findViewById<EditText>(R.id.et_amount) != null }
        val amount = details.findViewById<EditText>(R.id.et_amount)
        "12,50,".forEach { amount.text.append(it) }
        // The field takes the comma as decimal separator and refuses a second one, so "12,50,"
        // stays "12,50".
        assertEquals("12,50", amount.text.toString())
        details.findViewById<View>(R.id.btn_save).performClick()

        waitUntil { details.names(R.id.rv_partially_members) == listOf("Mia", "Emma") }
        // The stored amount is 12.5, read from "12,50".
        assertEquals(12.5f, member("pm-1") { get("paidAmount").asFloat })
    }

    @Test
    fun theSenderRemindsAndClosesThePayment() {
        val details = openPayment()
        // The menu belongs to the toolbar of the payment details fragment.
        val toolbar = details.details().requireView().findViewById<MaterialToolbar>(R.id.toolbar)
        // Waits until the remind action is shown, after the payment has loaded.
        waitUntil { toolbar.menu.findItem(R.id.action_remind).isVisible }

        toolbar.menu.performIdentifierAction(R.id.action_remind, 0)
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        confirm()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Reminder sent" }
        // The reminded list holds exactly these three pupil ids, in this order.
        assertEquals(listOf("pupil-1", "pupil-3", "pupil-4"), synchronized(backend) { backend.find("paymentRequests", "id", "message-4")!!.getAsJsonArray("reminded").map { it.asString } })

        // Closing the payment also asks first.
        toolbar.menu.performIdentifierAction(R.id.action_deactivate_replies, 0)
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        confirm()
        waitUntil { details.findViewById<View>(R.id.tv_closed_payment).visibility == View.VISIBLE }
        assertTrue(synchronized(backend) { backend.find("paymentRequests", "id", "message-4")!!.get("isClosed").asBoolean })
        // Once closed, the menu offers to reopen the payment.
        assertTrue(toolbar.menu.findItem(R.id.action_activate_replies).isVisible)
    }

    @Test
    fun aPaidMembersInfoShowsItsPayment() {
        val details = openPayment()
        val paid = details.findViewById<RecyclerView>(R.id.rv_paid_members)
        waitUntil { paid.findViewHolderForAdapterPosition(0) != null }

        // Opens the info of the first paid member.
        paid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()

        // The info names who marked the payment.
        waitUntil { details.findViewById<TextView>(R.id.tv_marked_by)?.text == "Anna Graf" }
        assertEquals("EUR 20.00 / EUR 20.00", details.text(R.id.tv_amount))
        assertEquals("Bank transfer", details.text(R.id.tv_payment_method))
        assertEquals("DE02 1203 0000 0000 2020 51", details.text(R.id.tv_iban))
        assertEquals("BYLADEM1001", details.text(R.id.tv_bic))
        assertTrue(details.text(R.id.tv_status).endsWith("Paid"))
        // The first optional field is hidden.
        assertEquals(View.GONE, details.findViewById<View>(R.id.cl_field1).visibility)
    }

    @Test
    fun aParentPaysByBankTransferAndSeesTheCompletedStateOncePaid() {
        val details = openPayment("parent@example.com")
        // An open payment shows the parent the method chooser.
        waitUntil { details.findViewById<View>(R.id.l_choose_payment_method)?.visibility == View.VISIBLE }
        // The amount due by this parent's child.
        assertEquals("EUR 20.00", details.text(R.id.tv_payment_value))

        // The bank transfer method is chosen, then Continue shows its details.
        details.findViewById<View>(R.id.cl_manual_bank_transfer).performClick()
        details.findViewById<View>(R.id.btn_continue).performClick()

        assertEquals("DE89 3704 0044 0532 0130 00", details.text(R.id.tv_iban))
        // The reference to state with the transfer.
        assertEquals("ZOO-0001", details.text(R.id.tv_payment_reference))
        // The QR code is drawn as a bitmap, possibly after the check above.
        waitUntil { (details.findViewById<android.widget.ImageView>(R.id.iv_qr).drawable as? BitmapDrawable)?.bitmap != null }

        // Marks the child's member paid in the backend directly.
        member("pm-1") { addProperty("paidAmount", 20f) }
        // A newly opened screen loads the paid state.
        val again = openPayment("parent@example.com")
        // Once paid, the parent sees the completed view instead of the chooser.
        waitUntil { again.findViewById<View>(R.id.l_completed_payment)?.visibility == View.VISIBLE }
        assertEquals("EUR 20.00 / EUR 20.00", again.text(R.id.tv_paid_value))
    }

    @Test
    fun withNoWayToPayTheParentIsToldSoAndSentBack() {
        // Every payment method is made inactive before the screen opens.
        backend.collection("paymentMethods").forEach { it.asJsonObject.addProperty("isActive", false) }
        val details = openPayment("parent@example.com")

        // Found by its message among all shown dialogs, since other dialogs can be shown too.
        fun dialog() = ShadowDialog.getShownDialogs().filterIsInstance<androidx.appcompat.app.AlertDialog>()
            .firstOrNull { it.findViewById<TextView>(android.R.id.message)?.text == "There is no valid way to pay this request. Please contact the school." }
        waitUntil { dialog() != null }
        // The dialog's neutral button sends the parent back.
        dialog()!!.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        // The screen finishes, returning the parent.
        waitUntil { details.isFinishing }
    }

    @Test
    fun theCheckListSubTabListsThePupilsUnderTheirCategories() {
        online()
        val main = openMain("teacher@example.com")
        // The check list tab is added once its data has loaded.
        waitUntil { "Check list" in main.tabTitles() }
        main.selectTab("Check list")

        val classTab = main.supportFragmentManager.findFragmentByTag("MainClassFragment")!!
        lateinit var checkList: Fragment
        // Waits until the check list fragment is attached and its view is made, and keeps it.
        waitUntil { classTab.childFragmentManager.fragments.filterIsInstance<CheckListFragment>().firstOrNull()?.also { checkList = it }?.view != null }
        val rows = checkList.requireView().findViewById<RecyclerView>(R.id.rv_check_list)
        // Each row is a single TextView, a category header or a member.
        fun shown() = (0 until rows.childCount).map { (rows.getChildAt(it) as TextView).text.toString() }
        // Three category headers and four members.
        waitUntil { shown().size == 7 }
        // A header shows its category with its count, each member row its name and the amount
        // still due; paid members show no amount.
        assertEquals(
            listOf("Open (2)", "Mia Meyer  EUR 20.00", "Ben Adler  EUR 20.00", "Partially paid (1)", "Emma Fink  EUR 15.00", "Paid (1)", "Noah Graf"),
            shown()
        )

        // Child 1 is the first open member.
        rows.getChildAt(1).performClick()
        // The member's detail shows paid of due.
        waitUntil { checkList.view?.findViewById<TextView>(R.id.tv_amount)?.text == "EUR 0.00 / EUR 20.00" }
        assertEquals("Zoo tickets", checkList.requireView().findViewById<TextView>(R.id.tv_title).text.toString())
        // The status ends with the member's category.
        assertTrue(checkList.requireView().findViewById<TextView>(R.id.tv_status).text.endsWith("Open"))
    }
}
