/*
 * Stores the conversations tab banner flag in settings. GetMessageBannerVisibilityUseCase later
 * reads it back through isMessagesBannerVisible.
 */
package com.renvirix.domain.conversations

import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result

class UpdateMessageBannerVisibilityUseCase(
    private val settingsRepository: SettingsRepository
) : BaseUseCase<Unit, UpdateMessageBannerVisibilityUseCase.Params>() {

    override suspend fun run(params: Params): Result<Unit> {
        // After false is stored, later reads of the flag return false.
        settingsRepository.setMessagesBannerVisible(params.isVisible)
        return Result.Success.Empty
    }

    data class Params(val isVisible: Boolean)
}
