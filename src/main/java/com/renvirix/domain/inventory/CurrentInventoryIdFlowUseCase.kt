/*
 * Exposes the current inventory id from settings as a flow and drops consecutive repeats, so
 * subscribers see a value only when the id changes; for example, a, a, b emits a, b.
 */
package com.renvirix.domain.inventory

import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseFlowUseCase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * @return Flow<inventoryId> - id ведомости
 **/
class CurrentInventoryIdFlowUseCase(
    private val settingsRepository: SettingsRepository
) : BaseFlowUseCase<String, CurrentInventoryIdFlowUseCase.Params>() {

    override fun execute(params: Params): Flow<String> = settingsRepository.getCurrentInventoryId()
        .distinctUntilChanged()

    class Params
}
