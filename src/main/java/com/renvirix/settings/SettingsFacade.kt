package com.renvirix.settings

import android.content.Context
import com.renvirix.common.Constants
import com.renvirix.data.enums.RoleType
import com.renvirix.data.source.settings.SettingsRepository

/**
 * Synchronous reads of the settings that SettingsRepository writes, for code that cannot suspend.
 */
class SettingsFacade(context: Context, private val settingsRepository: SettingsRepository) {

    private val preferences =
        context.getSharedPreferences(Constants.Settings.PREF_NAME, Context.MODE_PRIVATE)

    fun getCurrentClassId(): String =
        preferences.getString(Constants.Settings.KEY_CURRENT_CLASS_ID, null).orEmpty()

    fun getCurrentPupilId(): String =
        preferences.getString(Constants.Settings.KEY_CURRENT_PUPIL_ID, null).orEmpty()

    /**
     * The auth token of the active role (any role's before one is chosen), or "" without a session.
     */
    fun getAuthToken(): String =
        settingsRepository.tokens.let { tokens -> tokens[getActiveRole()] ?: tokens.values.firstOrNull() }.orEmpty()

    fun getActiveRole(): RoleType =
        preferences.getString(Constants.Settings.KEY_ROLE, null)
            ?.let { RoleType.valueOf(it) } ?: RoleType.DEFAULT
}
