/*
 * Checks adding a registration code from the inventory screen. The inventory's add-code button
 * starts RegistrationActivity for a result, and the test builds that activity from the recorded
 * intent, types a code and continues. A valid code finishes the activity, and passing its result
 * code back to the inventory reloads the list with the joined class. An unknown code shows an
 * error dialog and leaves the code step in place.
 */
package com.renvirix.registration

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renvirix.AppTest
import com.renvirix.R
import com.renvirix.presentation.adapter.inventories.InventoryItemsAdapter
import com.renvirix.presentation.screen.registration.RegistrationActivity
import com.renvirix.ui.activities.InventoryActivity_
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class AddCodeTest : AppTest() {

    /** The add-code screen as the inventory's button opens it for the seeded parent, with the code typed in. */
    private fun enterCode(code: String): RegistrationActivity {
        login("parent@example.com")
        val inventory = Robolectric.buildActivity(InventoryActivity_::class.java).setup().get()
        val button = inventory.findViewById<View>(R.id.btn_add_code)
        // The button is clicked only once the list has items and the button is at full alpha.
        waitUntil { (inventory.findViewById<RecyclerView>(R.id.rv_inventory_list).adapter as InventoryItemsAdapter).currentList.isNotEmpty() && button.alpha == 1f }
        button.performClick()
        // nextStartedActivityForResult consumes the recorded request, and its intent starts the
        // wizard.
        val intent = shadowOf(inventory).nextStartedActivityForResult.intent
        val activity = Robolectric.buildActivity(RegistrationActivity::class.java, intent).setup().get()
        activity.findViewById<EditText>(R.id.et_code).setText(code)
        activity.findViewById<TextView>(R.id.btn_continue).performClick()
        return activity
    }

    @Test
    fun teacherOpensAddCodeFromTheInventoryAndJoinsAClass() {
        online()
        // The teacher has left class 2, which a colleague still holds.
        backend.collection("inventories").map { it.asJsonObject }.single { it.get("id").asString == "class-2" }.addProperty("userId", "user-colleague")
        login()
        val inventory = Robolectric.buildActivity(InventoryActivity_::class.java).setup().get()
        val ids = { (inventory.findViewById<RecyclerView>(R.id.rv_inventory_list).adapter as InventoryItemsAdapter).currentList.map { it.id } }
        val button = inventory.findViewById<View>(R.id.btn_add_code)
        waitUntil { "class-1" in ids() && button.alpha == 1f }
        button.performClick()

        val intent = shadowOf(inventory).nextStartedActivityForResult.intent
        val activity = Robolectric.buildActivity(RegistrationActivity::class.java, intent).setup().get()
        activity.findViewById<EditText>(R.id.et_code).setText("TEACH1234")
        activity.findViewById<TextView>(R.id.btn_continue).performClick()
        waitUntil { activity.isFinishing }
        // Robolectric does not return the result itself, so the wizard's result code is handed to
        // the inventory by hand. The result carries no data.
        shadowOf(inventory).receiveResult(intent, shadowOf(activity).resultCode, null)
        // After the result, class-2 must join the list.
        waitUntil { "class-2" in ids() }
    }

    @Test
    fun wrongCodeShowsTheErrorAndStaysOnTheStep() {
        val activity = enterCode("NOPE12")
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }

        // The dialog's standard message view must hold the not-found error string.
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text
        assertEquals(activity.getString(R.string.error_alert_not_found), message.toString())
        assertFalse(activity.isFinishing)
        // The activity stays open and the code field is still shown.
        assertTrue(activity.findViewById<EditText>(R.id.et_code).isShown)
    }
}
