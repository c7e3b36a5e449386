/*
 * Calls account use cases straight from koin inside runBlocking and checks their Result. The
 * checks cover token check, SSO sign-in and registration, Untis login data, and mails to known or
 * unknown addresses. code() turns an expected failure into its error code. The profile tests log
 * in, build UserProfileActivity, click its buttons and read its text views and the backend's user
 * record. Every use case call is a suspend call, so the tests that make them run inside
 * runBlocking.
 */
package com.renvirix.login

import android.app.Activity
import android.widget.EditText
import android.widget.TextView
import com.renvirix.AppTest
import com.renvirix.R
import com.renvirix.data.entities.LoginUntis
import com.renvirix.data.entities.SsoRegister
import com.renvirix.data.enums.RoleType
import com.renvirix.data.source.auth.AuthRepository
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.auth.CheckTokenUseCase
import com.renvirix.domain.auth.GetUntisLoginDataUseCase
import com.renvirix.domain.auth.LoginWithSsoUseCase
import com.renvirix.domain.auth.RegisterWithSsoUseCase
import com.renvirix.domain.model.Result
import com.renvirix.domain.model.getValueOrNull
import com.renvirix.domain.user.ConfirmEmailUseCase
import com.renvirix.domain.user.RemindThePasswordUseCase
import com.renvirix.presentation.screen.userprofile.UserProfileActivity
import com.renvirix.ui.activities.LoginActivity_
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The account calls of domain/auth and domain/user against the stand-in, and the profile's account jobs.
 */
class AccountTest : AppTest() {

    /**
     * The cast fails the test when the result is a success or another kind of failure. An
     * assertion on the code therefore checks the failure kind as well.
     */
    private fun Result<*>.code() = (this as Result.Failure.MobileServiceError).errorCode

    @Test
    fun tokenCheckAndLoginTokensBelongToTheSignedInUser() = runBlocking {
        login()
        // getValueOrNull gives null on failure, and the !! then fails the test.
        val response = koin<CheckTokenUseCase>()(CheckTokenUseCase.Params()).getValueOrNull()!!

        assertEquals("user-teacher", response.user.id)
        // getTokens() returns a map keyed by RoleType. The login token read through AuthRepository
        // must be that same stored map.
        assertEquals(koin<SettingsRepository>().getTokens(), koin<AuthRepository>().getLoginToken())
    }

    @Test
    fun ssoSignsInALinkedAccountAndRegistersANewOne() = runBlocking {
        assertTrue(koin<LoginWithSsoUseCase>()(LoginWithSsoUseCase.Params("sso-teacher")) is Result.Success)
        assertEquals("user-teacher", koin<SettingsRepository>().getUser().first().id)
        // Signing in stores the linked user and exactly one token, under TEACHER.
        assertEquals(RoleType.TEACHER, koin<SettingsRepository>().getTokens().keys.single())

        // An SSO id with no account yields registration data carrying that identity's email.
        val register = koin<RegisterWithSsoUseCase>()(RegisterWithSsoUseCase.Params("sso-new")).getValueOrNull() as SsoRegister
        assertEquals("nina.vogel@example.com", register.email)
        // Registering an SSO id already linked to an account (sso-teacher) fails with 400.
        assertEquals(400, koin<RegisterWithSsoUseCase>()(RegisterWithSsoUseCase.Params("sso-teacher")).code())
    }

    @Test
    fun untisLoginDataPointsAtTheSchoolsServer() = runBlocking {
        login()
        val untis = koin<GetUntisLoginDataUseCase>()(GetUntisLoginDataUseCase.Params("sso-2", "L7")).getValueOrNull() as LoginUntis

        assertTrue(untis.url.startsWith("https://mill.untis.example/lesson/L7?token="))
        // With lesson L7, sso-2 yields a URL on the school's Untis server, while sso-1 fails with
        // 404.
        assertEquals(404, koin<GetUntisLoginDataUseCase>()(GetUntisLoginDataUseCase.Params("sso-1", "L7")).code())
    }

    @Test
    fun emailsGoOnlyToKnownAddresses() = runBlocking {
        assertTrue(koin<ConfirmEmailUseCase>()(ConfirmEmailUseCase.Params("parent@example.com")) is Result.Success)
        assertTrue(koin<RemindThePasswordUseCase>()(RemindThePasswordUseCase.Params("parent@example.com", "de")) is Result.Success)
        assertEquals(404, koin<RemindThePasswordUseCase>()(RemindThePasswordUseCase.Params("nobody@example.com", "de")).code())

        // Exactly two mails are recorded, in call order. The unknown address adds none.
        assertEquals(listOf("validation", "passwordReset"), synchronized(backend) { backend.collection("sentEmails").map { it.asJsonObject.get("kind").asString } })
    }

    private fun profile(): UserProfileActivity {
        login()
        return Robolectric.buildActivity(UserProfileActivity::class.java).setup().get()
    }

    private fun Activity.shown(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun profileShowsASupportCodeAndSchedulesTheDeletion() {
        val activity = profile()
        activity.findViewById<TextView>(R.id.btn_support_code).performClick()
        // The support code arrives after the click, so the test waits until the view is no longer
        // empty.
        waitUntil { activity.shown(R.id.tv_support_code).isNotEmpty() }
        val user = synchronized(backend) { backend.find("users", "id", "user-teacher")!! }
        // Shown text is the support_code string formatted with the backend user's supportCode.
        assertEquals(activity.getString(R.string.support_code, synchronized(backend) { user.get("supportCode").asString }), activity.shown(R.id.tv_support_code))

        activity.findViewById<EditText>(R.id.et_delete_password).setText("nope")
        activity.findViewById<TextView>(R.id.btn_delete_account).performClick()
        waitUntil { activity.shown(R.id.tv_delete_status).isNotEmpty() }
        // A wrong password shows the backend's message and schedules nothing.
        assertEquals("Wrong email or password", activity.shown(R.id.tv_delete_status))

        activity.findViewById<EditText>(R.id.et_delete_password).setText("secret12")
        activity.findViewById<EditText>(R.id.et_delete_reason).setText("We moved away")
        activity.findViewById<TextView>(R.id.btn_delete_account).performClick()
        waitUntil { activity.shown(R.id.tv_delete_status) == activity.getString(R.string.delete_account_scheduled) }
        // Read from the object fetched before the deletion, so the backend must update that same
        // user record.
        assertTrue(synchronized(backend) { user.get("removalScheduled").asBoolean })
        assertEquals("We moved away", synchronized(backend) { user.get("deleteReason").asString })
    }

    @Test
    fun profileLogOutClearsTheSession() {
        val activity = profile()
        activity.findViewById<TextView>(R.id.btn_logout).performClick()

        waitUntil { activity.isFinishing }
        assertEquals(LoginActivity_::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        // Logging out finishes the profile, starts the login screen and empties the stored tokens.
        assertTrue(koin<SettingsRepository>().getTokens().isEmpty())
    }
}
