package com.renvirix.domain.messages

import com.renvirix.data.source.messages.MessagesRepository
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result
import kotlinx.coroutines.flow.first

/**
 * Whether the current school has used up its units of a feature (e.g. video call minutes).
 */
class IsReachedFeatureLimitUseCase(
    private val messagesRepository: MessagesRepository,
    private val settingsRepository: SettingsRepository
) : BaseUseCase<Boolean, IsReachedFeatureLimitUseCase.Params>() {

    override suspend fun run(params: Params): Result<Boolean> =
        Result.Success.Value(messagesRepository.isFeatureLimitReached(settingsRepository.getCurrentSchoolId().first(), params.type))

    class Params(val type: String?)
}
