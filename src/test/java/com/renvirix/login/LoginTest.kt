package com.renvirix.login

import android.app.Activity
import android.content.DialogInterface
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.renvirix.AppTest
import com.renvirix.R
import com.renvirix.data.facades.PersistenceFacade
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.feed.UpdateLastSeenFeedUseCase
import com.renvirix.domain.inventory.GetInventoriesUseCase
import com.renvirix.domain.schoolinfo.UpdateUnreadDataUseCase
import com.renvirix.presentation.screen.main.MainActivity
import com.renvirix.ui.activities.InventoryActivity_
import com.renvirix.ui.activities.LoginActivity_
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class LoginTest : AppTest() {

    private fun launch() = Robolectric.buildActivity(LoginActivity_::class.java).setup().get()

    private fun Activity.error() = findViewById<TextView>(R.id.tv_error).text.toString()

    private fun LoginActivity_.logIn(email: String, password: String) {
        findViewById<EditText>(R.id.et_email).setText(email)
        findViewById<EditText>(R.id.et_password).setText(password)
        findViewById<TextView>(R.id.btn_login).performClick()
    }

    private fun Activity.next() = shadowOf(this).nextStartedActivity?.component?.className

    @Test
    fun aStoredSessionGoesOnToTheInventoryOrTheChosenClass() {
        login()
        val first = launch()
        waitUntil { first.isFinishing }
        assertEquals(InventoryActivity_::class.java.name, first.next())

        koin<SettingsRepository>().setCurrentInventoryId("class-1")
        val second = launch()
        waitUntil { second.isFinishing }
        assertEquals(MainActivity::class.java.name, second.next())
    }

    @Test
    fun wrongPasswordShowsTheBackendsMessage() {
        val activity = launch()
        activity.logIn("teacher@example.com", "wrong-password")

        waitUntil { activity.error().isNotEmpty() }
        assertEquals("Wrong email or password", activity.error())
    }

    @Test
    fun incompleteFormIsRefusedWithoutARequest() {
        val activity = launch()
        activity.logIn("", "secret12")
        assertEquals(activity.getString(R.string.login_fields_empty), activity.error())

        activity.logIn("teacher@example.com", "12345")
        assertEquals(activity.getString(R.string.password_length_error), activity.error())
        assertFalse(backend.requests.any { it.contains("login") })
    }

    @Test
    fun aRefusedSessionEndsInALogoutThatClearsLocalData() {
        online()
        login()
        runBlocking {
            koin<GetInventoriesUseCase>()(GetInventoriesUseCase.Params(withSync = true))
            koin<UpdateUnreadDataUseCase>()(UpdateUnreadDataUseCase.Params())
            koin<UpdateLastSeenFeedUseCase>()(UpdateLastSeenFeedUseCase.Params())
        }
        val settings = koin<SettingsRepository>()
        assertTrue(runBlocking { settings.hasNewsUnreadData.first() && settings.lastSeenGlobalFeed.first().isNotEmpty() })
        backend.sessions.clear()

        val inventory = Robolectric.buildActivity(InventoryActivity_::class.java).setup().get()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        waitUntil { inventory.isFinishing }
        assertEquals(LoginActivity_::class.java.name, inventory.next())
        assertTrue(koin<SettingsRepository>().getTokens().isEmpty())
        assertTrue(koin<PersistenceFacade>().getAll("inventory", Any::class.java).isEmpty())

        val next = launch()
        next.logIn("parent@example.com", "secret12")
        waitUntil { next.isFinishing }
        assertFalse(runBlocking { settings.hasNewsUnreadData.first() || settings.lastSeenGlobalFeed.first().isNotEmpty() })
    }
}
