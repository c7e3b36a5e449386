/*
 * Stores the sub-tab key from Params through the settings repository and returns an empty success.
 * GetLastScreenFlowUseCase reads the same value back as a flow.
 */
package com.renvirix.domain.main

import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result

/**
 * Stores the key of the visited class sub-tab.
 */
class SaveLastScreenUseCase(
    private val settingsRepository: SettingsRepository
) : BaseUseCase<Unit, SaveLastScreenUseCase.Params>() {

    override suspend fun run(params: Params): Result<Unit> {
        settingsRepository.setLastVisitedScreen(params.tab)
        return Result.Success.Empty
    }

    class Params(val tab: String)
}
