package com.renvirix.login

import com.renvirix.AppTest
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
import com.renvirix.domain.user.GetSupportLoginCodeUseCase
import com.renvirix.domain.user.RemindThePasswordUseCase
import com.renvirix.domain.user.RequestDeleteAccountUseCase
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * The account calls of domain/auth and domain/user against the stand-in.
 */
class AccountTest : AppTest() {

    private fun Result<*>.code() = (this as Result.Failure.MobileServiceError).errorCode

    @Test
    fun tokenCheckAndLoginTokensBelongToTheSignedInUser() = runBlocking {
        login()
        val response = koin<CheckTokenUseCase>()(CheckTokenUseCase.Params()).getValueOrNull()!!

        assertEquals("user-teacher", response.user.id)
        assertEquals(koin<SettingsRepository>().getTokens(), koin<AuthRepository>().getLoginToken())
    }

    @Test
    fun ssoSignsInALinkedAccountAndRegistersANewOne() = runBlocking {
        assertTrue(koin<LoginWithSsoUseCase>()(LoginWithSsoUseCase.Params("sso-teacher")) is Result.Success)
        assertEquals("user-teacher", koin<SettingsRepository>().getUser().first().id)
        assertEquals(RoleType.TEACHER, koin<SettingsRepository>().getTokens().keys.single())

        val register = koin<RegisterWithSsoUseCase>()(RegisterWithSsoUseCase.Params("sso-new")).getValueOrNull() as SsoRegister
        assertEquals("nina.vogel@example.com", register.email)
        assertEquals(400, koin<RegisterWithSsoUseCase>()(RegisterWithSsoUseCase.Params("sso-teacher")).code())
    }

    @Test
    fun untisLoginDataPointsAtTheSchoolsServer() = runBlocking {
        login()
        val untis = koin<GetUntisLoginDataUseCase>()(GetUntisLoginDataUseCase.Params("sso-2", "L7")).getValueOrNull() as LoginUntis

        assertTrue(untis.url.startsWith("https://mill.untis.example/lesson/L7?token="))
        assertEquals(404, koin<GetUntisLoginDataUseCase>()(GetUntisLoginDataUseCase.Params("sso-1", "L7")).code())
    }

    @Test
    fun emailsGoOnlyToKnownAddresses() = runBlocking {
        assertTrue(koin<ConfirmEmailUseCase>()(ConfirmEmailUseCase.Params("parent@example.com")) is Result.Success)
        assertTrue(koin<RemindThePasswordUseCase>()(RemindThePasswordUseCase.Params("parent@example.com", "de")) is Result.Success)
        assertEquals(404, koin<RemindThePasswordUseCase>()(RemindThePasswordUseCase.Params("nobody@example.com", "de")).code())

        assertEquals(listOf("validation", "passwordReset"), backend.collection("sentEmails").map { it.asJsonObject.get("kind").asString })
    }

    @Test
    fun supportCodeAndDeletionRequestAreRecordedForTheUser() = runBlocking {
        login()
        val code = koin<GetSupportLoginCodeUseCase>()(GetSupportLoginCodeUseCase.Params()).getValueOrNull()
        val wrong = koin<RequestDeleteAccountUseCase>()(RequestDeleteAccountUseCase.Params("teacher@example.com", "nope", "other", ""))
        val deleted = koin<RequestDeleteAccountUseCase>()(RequestDeleteAccountUseCase.Params("teacher@example.com", "secret12", "other", ""))

        val user = backend.find("users", "id", "user-teacher")!!
        assertEquals(user.get("supportCode").asString, code)
        assertEquals(403, wrong.code())
        assertEquals(true, deleted.getValueOrNull())
        assertTrue(user.get("removalScheduled").asBoolean)
    }
}
