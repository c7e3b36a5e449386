package com.renvirix.registration

import android.app.Activity
import android.widget.EditText
import android.widget.TextView
import com.renvirix.AppTest
import com.renvirix.R
import com.renvirix.domain.inventory.GetInventoriesUseCase
import com.renvirix.domain.model.getValueOrNull
import com.renvirix.presentation.screen.registration.RegistrationActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class AddCodeTest : AppTest() {

    /** The add-code screen as the inventory opens it, for the signed-in parent, with the code typed in. */
    private fun enterCode(code: String): RegistrationActivity {
        login("parent@example.com")
        val intent = RegistrationActivity.newIntent(RuntimeEnvironment.getApplication(), true)
        val activity = Robolectric.buildActivity(RegistrationActivity::class.java, intent).setup().get()
        activity.findViewById<EditText>(R.id.et_code).setText(code)
        activity.findViewById<TextView>(R.id.btn_continue).performClick()
        return activity
    }

    @Test
    fun addedCodeBringsItsClassIntoTheInventory() {
        val activity = enterCode("TEACH1234")
        waitUntil { activity.isFinishing }

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val inventories = runBlocking { koin<GetInventoriesUseCase>()(GetInventoriesUseCase.Params(withSync = true)) }
        assertTrue(inventories.getValueOrNull()!!.any { it.id == "class-2" })
    }

    @Test
    fun wrongCodeShowsTheErrorAndStaysOnTheStep() {
        val activity = enterCode("NOPE12")
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }

        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text
        assertEquals(activity.getString(R.string.error_alert_not_found), message.toString())
        assertFalse(activity.isFinishing)
        assertTrue(activity.findViewById<EditText>(R.id.et_code).isShown)
    }
}
