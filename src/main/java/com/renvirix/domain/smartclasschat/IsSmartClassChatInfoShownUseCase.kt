/*
 * Exposes the settings flag for whether the smart class chat info was shown as a Flow, ignoring
 * its empty params.
 */
package com.renvirix.domain.smartclasschat

import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseFlowUseCase
import kotlinx.coroutines.flow.Flow

class IsSmartClassChatInfoShownUseCase(
    private val settingsRepository: SettingsRepository
) : BaseFlowUseCase<Boolean, IsSmartClassChatInfoShownUseCase.Params>() {

    override fun execute(params: Params): Flow<Boolean> =
        settingsRepository.isSmartClassInfoShown()

    /**
     * Params has no fields, so nothing it holds reaches execute.
     */
    class Params()
}
