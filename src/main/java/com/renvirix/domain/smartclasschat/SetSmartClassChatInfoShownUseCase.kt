/*
 * Records whether the smart class chat info was shown by writing the flag to settings, then
 * returns an empty success.
 */
package com.renvirix.domain.smartclasschat

import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result

class SetSmartClassChatInfoShownUseCase(
    private val settingsRepository: SettingsRepository
) : BaseUseCase<Any, SetSmartClassChatInfoShownUseCase.Params>() {

    override suspend fun run(params: Params): Result<Any> {
        // The write happens before the result is built, so a caller that receives success knows
        // setSmartClassInfoShown has returned.
        settingsRepository.setSmartClassInfoShown(params.shown)

        return Result.Success.Empty
    }

    class Params(
        val shown: Boolean
    )
}
