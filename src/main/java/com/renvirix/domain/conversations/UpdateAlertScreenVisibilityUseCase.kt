/*
 * Stores whether the conversation settings alert screen should still be shown.
 * GetAlertScreenVisibilityUseCase reads this flag back.
 */
package com.renvirix.domain.conversations

import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result

class UpdateAlertScreenVisibilityUseCase(
    private val settingsRepository: SettingsRepository
) : BaseUseCase<Unit, UpdateAlertScreenVisibilityUseCase.Params>() {

    override suspend fun run(params: Params): Result<Unit> {
        // Writes the flag to settings and returns no value.
        settingsRepository.setConversationSettingsScreenVisible(params.isVisible)
        return Result.Success.Empty
    }

    data class Params(val isVisible: Boolean)
}
