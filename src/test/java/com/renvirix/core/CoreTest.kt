package com.renvirix.core

import com.renvirix.AppTest
import com.renvirix.data.enums.RoleType
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.auth.LoginUseCase
import com.renvirix.domain.model.Result
import com.renvirix.settings.SettingsFacade
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class CoreTest : AppTest() {

    @Test
    fun useCaseFromKoinReachesTheBackend() = runBlocking {
        val result = koin<LoginUseCase>()(LoginUseCase.Params("teacher@example.com", "secret12"))

        assertTrue(result is Result.Success)
        assertTrue("POST api/Users/login" in backend.requests)
        assertTrue(koin<SettingsFacade>().getAuthToken().isNotEmpty())
    }

    @Test
    fun settingWrittenThroughRepositoryIsReadThroughFacade() {
        koin<SettingsRepository>().setCurrentClassId("class-1")
        koin<SettingsRepository>().setActiveRole(RoleType.TEACHER)

        assertEquals("class-1", koin<SettingsFacade>().getCurrentClassId())
        assertEquals(RoleType.TEACHER, koin<SettingsFacade>().getActiveRole())
    }
}
