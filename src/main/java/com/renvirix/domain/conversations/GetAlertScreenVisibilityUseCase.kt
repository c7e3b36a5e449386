package com.renvirix.domain.conversations

import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result

/**
 * Whether the conversation settings alert screen is still to be shown.
 */
class GetAlertScreenVisibilityUseCase(
    private val settingsRepository: SettingsRepository
) : BaseUseCase<Boolean, GetAlertScreenVisibilityUseCase.Params>() {

    override suspend fun run(params: Params): Result<Boolean> =
        Result.Success.Value(settingsRepository.isConversationSettingsScreenVisible)

    class Params
}
