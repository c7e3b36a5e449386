package com.renvirix.domain.main

import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseFlowUseCase
import kotlinx.coroutines.flow.Flow

/**
 * The key of the last visited class sub-tab ("" when none was stored).
 */
class GetLastScreenFlowUseCase(
    private val settingsRepository: SettingsRepository
) : BaseFlowUseCase<String, GetLastScreenFlowUseCase.Params>() {

    override fun execute(params: Params): Flow<String> = settingsRepository.getLastVisitedScreen()

    class Params
}
