/*
 * Drives LoginActivity_ and RegistrationActivity through their views against the backend. The
 * covered cases are a stored session, wrong and incomplete input, a refused session that forces a
 * logout, password reset, and SSO login and registration. Helpers fill and click views, read the
 * error text, and consume the next started screen. signInAtSchool plays the SSO screen's part: it
 * searches, picks the school, posts the school page's form over HTTP, gives the redirect to the
 * WebView client, then hands the SSO screen's result back to the starting screen.
 */
package com.renvirix.login

import android.app.Activity
import android.content.DialogInterface
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.renvirix.AppTest
import com.renvirix.R
import com.renvirix.data.enums.RoleType
import com.renvirix.data.facades.PersistenceFacade
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.feed.UpdateLastSeenFeedUseCase
import com.renvirix.domain.inventory.GetInventoriesUseCase
import com.renvirix.domain.schoolinfo.UpdateUnreadDataUseCase
import com.renvirix.presentation.screen.main.MainActivity
import com.renvirix.presentation.screen.registration.RegistrationActivity
import com.renvirix.presentation.screen.sso_auth.login.LoginWebSsoActivity
import com.renvirix.ui.activities.InventoryActivity_
import com.renvirix.ui.activities.LoginActivity_
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL

class LoginTest : AppTest() {

    private fun launch() = Robolectric.buildActivity(LoginActivity_::class.java).setup().get()

    private fun Activity.error() = findViewById<TextView>(R.id.tv_error).text.toString()

    private fun LoginActivity_.logIn(email: String, password: String) {
        findViewById<EditText>(R.id.et_email).setText(email)
        findViewById<EditText>(R.id.et_password).setText(password)
        findViewById<TextView>(R.id.btn_login).performClick()
    }

    /**
     * Consumes the next started intent and returns its class name, or null when nothing was
     * started.
     */
    private fun Activity.next() = shadowOf(this).nextStartedActivity?.component?.className

    private fun Activity.click(id: Int) = findViewById<TextView>(id).performClick()

    /**
     * The sign-on screen this screen started: the user searches the school, picks it and signs in
     * on its page (posted as the page's form would be); its result goes back to this screen.
     */
    private fun Activity.signInAtSchool(school: String, login: String) {
        // Consumes the request the screen started for a result. Its intent both builds the SSO
        // screen and pairs the result delivered at the end.
        val started = shadowOf(this).nextStartedActivityForResult
        val sso = Robolectric.buildActivity(LoginWebSsoActivity::class.java, started.intent).setup().get()
        sso.findViewById<EditText>(R.id.et_school_search).setText(school)
        sso.click(R.id.btn_search)
        // School search results arrive after the click, so the test waits for at least one row.
        waitUntil { sso.findViewById<ViewGroup>(R.id.ll_schools).childCount > 0 }
        (sso.findViewById<ViewGroup>(R.id.ll_schools).getChildAt(0) as TextView).also { assertEquals(school, it.text) }.performClick()

        val web = sso.findViewById<WebView>(R.id.wv_sso)
        // The WebView renders nothing here, so the page it last loaded is requested directly.
        val page = URL(shadowOf(web).lastLoadedUrl).openConnection() as HttpURLConnection
        // With redirects turned off, the redirect's Location header stays readable instead of
        // being followed.
        page.instanceFollowRedirects = false
        page.doOutput = true
        page.outputStream.use { it.write("login=$login&password=secret12".toByteArray()) }
        // The redirect target is offered to the WebView's client as a navigation, which must
        // finish the SSO screen with its result.
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, page.getHeaderField("Location"))
        assertTrue(sso.isFinishing)
        // Delivers the SSO screen's result code and data to this screen as the answer to the
        // original request.
        shadowOf(this).receiveResult(started.intent, shadowOf(sso).resultCode, shadowOf(sso).resultIntent)
    }

    @Test
    fun aStoredSessionGoesOnToTheInventoryOrTheChosenClass() {
        login()
        val first = launch()
        waitUntil { first.isFinishing }
        // With tokens stored and no current inventory, the login screen goes straight to the
        // inventory.
        assertEquals(InventoryActivity_::class.java.name, first.next())

        // Once a current inventory is set, the next launch goes to MainActivity instead.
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
        // An empty email is refused on the spot with login_fields_empty.
        assertEquals(activity.getString(R.string.login_fields_empty), activity.error())

        activity.logIn("teacher@example.com", "12345")
        // The five-character password "12345" is refused with password_length_error, while
        // "secret12" passes elsewhere. Neither refusal sends a request containing "login".
        assertEquals(activity.getString(R.string.password_length_error), activity.error())
        assertFalse(synchronized(backend) { backend.requests.any { it.contains("login") } })
    }

    @Test
    fun aRefusedSessionEndsInALogoutThatClearsLocalData() {
        online()
        login()
        runBlocking {
            // Fills local state through a synced inventory load, an unread data update and a feed
            // last seen update, so the logout has something to clear.
            koin<GetInventoriesUseCase>()(GetInventoriesUseCase.Params(withSync = true))
            koin<UpdateUnreadDataUseCase>()(UpdateUnreadDataUseCase.Params())
            koin<UpdateLastSeenFeedUseCase>()(UpdateLastSeenFeedUseCase.Params())
        }
        val settings = koin<SettingsRepository>()
        assertTrue(runBlocking { settings.hasNewsUnreadData.first() && settings.lastSeenGlobalFeed.first().isNotEmpty() })
        // Dropping every backend session makes the stored token be refused on the next request.
        synchronized(backend) { backend.sessions.clear() }

        val inventory = Robolectric.buildActivity(InventoryActivity_::class.java).setup().get()
        // The inventory screen's load meets the refused session and shows a dialog. Its positive
        // button leads to the logout.
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        waitUntil { inventory.isFinishing }
        assertEquals(LoginActivity_::class.java.name, inventory.next())
        assertTrue(koin<SettingsRepository>().getTokens().isEmpty())
        // The logout empties both the tokens and the persisted inventory entries.
        assertTrue(koin<PersistenceFacade>().getAll("inventory", Any::class.java).isEmpty())

        val next = launch()
        next.logIn("parent@example.com", "secret12")
        waitUntil { next.isFinishing }
        // After another user logs in, neither the unread news flag nor the last seen feed from the
        // previous session is back.
        assertFalse(runBlocking { settings.hasNewsUnreadData.first() || settings.lastSeenGlobalFeed.first().isNotEmpty() })
    }

    @Test
    fun forgotPasswordNeedsTheEmailThenSendsTheResetMail() {
        val activity = launch()
        activity.click(R.id.tv_forgot_password)
        assertEquals(activity.getString(R.string.forgot_password_email_empty), activity.error())
        // Without an email, the error shows and no resetPassword request is sent.
        assertFalse(synchronized(backend) { backend.requests.any { it.contains("resetPassword") } })

        activity.findViewById<EditText>(R.id.et_email).setText("parent@example.com")
        activity.click(R.id.tv_forgot_password)
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(activity.getString(R.string.forgot_password_sent), ShadowToast.getTextOfLatestToast())
        // Exactly one mail is recorded, addressed to the typed email.
        assertEquals("parent@example.com", synchronized(backend) { backend.collection("sentEmails").single().asJsonObject.get("email").asString })
    }

    @Test
    fun ssoLoginAtTheSchoolsPageReachesTheInventory() {
        val activity = launch()
        activity.click(R.id.btn_login_sso)
        // The SSO button starts the sign-on screen for a result, and signInAtSchool consumes that
        // request.
        activity.signInAtSchool("Sunnyside Primary", "teacher")

        waitUntil { activity.isFinishing }
        assertEquals(InventoryActivity_::class.java.name, activity.next())
        // SSO as "teacher" stores exactly one token, under TEACHER.
        assertEquals(RoleType.TEACHER, koin<SettingsRepository>().getTokens().keys.single())
    }

    @Test
    fun ssoRegistrationAtTheSchoolsPageCreatesTheAccount() {
        val intent = RegistrationActivity.newIntent(RuntimeEnvironment.getApplication(), false)
        val activity = Robolectric.buildActivity(RegistrationActivity::class.java, intent).setup().get()
        // Registration code PAR123. The relationship step must show before the next continue.
        activity.findViewById<EditText>(R.id.et_code).setText("PAR123")
        activity.click(R.id.btn_continue)
        waitUntil { activity.findViewById<EditText>(R.id.et_relationship)?.isShown == true }
        activity.click(R.id.btn_continue)
        waitUntil { activity.findViewById<TextView>(R.id.btn_sign_up_with_sso) != null }
        activity.click(R.id.btn_sign_up_with_sso) // the row shows only in school builds
        // Once the SSO row is chosen, the email field goes away and the account's details come
        // from the school sign-in.
        waitUntil { activity.findViewById<EditText>(R.id.et_email) == null }
        activity.click(R.id.btn_continue)
        activity.signInAtSchool("Old Mill School", "nina")

        // The first name is filled in from the SSO identity and is awaited before the last
        // continue.
        waitUntil { activity.findViewById<EditText>(R.id.et_first_name)?.text?.toString() == "Nina" }
        activity.click(R.id.btn_continue)
        waitUntil { activity.isFinishing }
        assertEquals(InventoryActivity_::class.java.name, activity.next())
        synchronized(backend) {
            val user = backend.find("users", "email", "nina.vogel@example.com")!!
            // The new account's id is stored as the userId of the sso-new identity, so the
            // identity is linked to it.
            assertEquals(user.get("id").asString, backend.find("ssoIdentities", "id", "sso-new")!!.get("userId").asString)
        }
    }
}
