package com.renvirix.domain.conversations

import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result

/**
 * Whether the conversations tab still shows its banner about the class messages.
 */
class GetMessageBannerVisibilityUseCase(
    private val settingsRepository: SettingsRepository
) : BaseUseCase<Boolean, GetMessageBannerVisibilityUseCase.Params>() {

    override suspend fun run(params: Params): Result<Boolean> = Result.Success.Value(settingsRepository.isMessagesBannerVisible)

    class Params
}
