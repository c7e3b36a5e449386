/*
 * Walks a new parent through the registration wizard from the login screen. Each step is a
 * fragment in fl_container: step() waits until the step's first field shows, fills every given
 * field and presses that step's continue button. After the last step the wizard finishes and
 * starts the inventory. There the school and the pupil are listed, and tapping the pupil starts
 * MainActivity.
 */
package com.renvirix.registration

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.renvirix.AppTest
import com.renvirix.R
import com.renvirix.presentation.adapter.inventories.InventoryItemsAdapter
import com.renvirix.presentation.screen.main.MainActivity
import com.renvirix.presentation.screen.registration.RegistrationActivity
import com.renvirix.presentation.view.CustomEditText
import com.renvirix.ui.activities.InventoryActivity_
import com.renvirix.ui.activities.LoginActivity_
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class RegistrationTest : AppTest() {

    /** Fills the current step's fields, once it shows, and goes on. */
    private fun RegistrationActivity.step(vararg fields: Pair<Int, String>) {
        // Waiting for the first field makes sure the new step has replaced the previous one. At
        // least one field must be passed.
        waitUntil { findViewById<View>(fields[0].first)?.isShown == true }
        val step = supportFragmentManager.findFragmentById(R.id.fl_container)!!.requireView()
        // Fields are looked up within the current step's view. A CustomEditText is filled through
        // its inner etText, and any other field must be an EditText.
        fields.forEach { (id, text) -> step.findViewById<View>(id).let { (it as? CustomEditText)?.etText ?: it as EditText }.setText(text) }
        step.findViewById<View>(R.id.btn_continue).performClick()
    }

    @Test
    fun newParentRegistersFromTheLoginScreenAndOpensTheChild() {
        online()
        val login = Robolectric.buildActivity(LoginActivity_::class.java).setup().get()
        login.findViewById<View>(R.id.btn_register).performClick()
        val wizard = Robolectric.buildActivity(RegistrationActivity::class.java, shadowOf(login).nextStartedActivity).setup().get()
        // The steps run in the wizard's order: code, relationship, account, then name.
        wizard.step(R.id.et_code to "PAR123")
        wizard.step(R.id.et_relationship to "Mother")
        wizard.step(R.id.et_email to "nina@example.com", R.id.et_password to "secret123", R.id.et_confirm_password to "secret123")
        wizard.step(R.id.et_first_name to "Nina", R.id.et_last_name to "Meyer")
        waitUntil { wizard.isFinishing }

        val inventory = Robolectric.buildActivity(InventoryActivity_::class.java, shadowOf(wizard).nextStartedActivity).setup().get()
        val list = inventory.findViewById<RecyclerView>(R.id.rv_inventory_list)
        // The school comes first and the pupil second.
        waitUntil { (list.adapter as InventoryItemsAdapter).currentList.map { it.id } == listOf("school-1", "pupil-1") }
        waitUntil { list.findViewHolderForAdapterPosition(1) != null }
        // Position 1 is the pupil row, and clicking it closes the inventory and opens
        // MainActivity.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        waitUntil { inventory.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(inventory).nextStartedActivity.component?.className)
    }
}
