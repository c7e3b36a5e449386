/*
 * Checks that values stored through SettingsRepository after login are what SettingsFacade
 * returns. These are the current class, the active role, and as auth token the repository's token
 * for the teacher role.
 */
package com.renvirix.core

import com.renvirix.AppTest
import com.renvirix.data.enums.RoleType
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.settings.SettingsFacade
import org.junit.Assert.assertEquals
import org.junit.Test

class SettingsTest : AppTest() {

    @Test
    fun settingsWrittenThroughTheRepositoryAreWhatTheHeadersAndTokenReadThroughTheFacade() {
        login()
        koin<SettingsRepository>().apply {
            setCurrentClassId("class-1")
            setActiveRole(RoleType.TEACHER)
        }

        val facade = koin<SettingsFacade>()
        assertEquals("class-1", facade.getCurrentClassId())
        assertEquals(RoleType.TEACHER, facade.getActiveRole())
        assertEquals(koin<SettingsRepository>().getTokens()[RoleType.TEACHER], facade.getAuthToken())
    }
}
