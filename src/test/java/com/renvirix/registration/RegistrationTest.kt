package com.renvirix.registration

import com.renvirix.AppTest
import com.renvirix.domain.auth.LoginUseCase
import com.renvirix.domain.model.Result
import com.renvirix.domain.registration.RegisterParentUseCase
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test

class RegistrationTest : AppTest() {

    private fun register(code: String) = runBlocking {
        koin<RegisterParentUseCase>()(
            RegisterParentUseCase.Params(code, "Mother", false, "nina@example.com", "secret123", "Nina", "Meyer", null, null, null)
        )
    }

    @Test
    fun parentRegisteredWithInvitationCodeCanLogIn() = runBlocking {
        assertTrue(register("PAR123") is Result.Success)
        assertTrue(koin<LoginUseCase>()(LoginUseCase.Params("nina@example.com", "secret123")) is Result.Success)
    }
}
