/*
 * Exposes the settings repository's unread-news flag directly as a flow. The given parameters are
 * never read, so Params holds nothing.
 */
package com.renvirix.domain.schoolinfo

import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseFlowUseCase
import kotlinx.coroutines.flow.Flow

class HasUnreadDataFlowUseCase(
    private val settingsRepository: SettingsRepository
) : BaseFlowUseCase<Boolean, HasUnreadDataFlowUseCase.Params>() {

    override fun execute(params: Params): Flow<Boolean> = settingsRepository.hasNewsUnreadData

    class Params
}
