/*
 * Refetches the user's inventories and writes one boolean to the settings: true when at least one
 * inventory reports unread news.
 */
package com.renvirix.domain.schoolinfo

import com.renvirix.BuildConfig
import com.renvirix.data.source.inventory.InventoryRepository
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result

/**
 * Refreshes the unread school-news flag: set while any school of the user has unread news.
 */
class UpdateUnreadDataUseCase(
    private val inventoryRepository: InventoryRepository,
    private val settingsRepository: SettingsRepository
) : BaseUseCase<Unit, UpdateUnreadDataUseCase.Params>() {

    override suspend fun run(params: Params): Result<Unit> {
        // withSync = true makes the repository sync before answering; the build's APPLICATION_TYPE
        // is passed as the tag.
        val inventories = inventoryRepository.getInventories(withSync = true, tag = BuildConfig.APPLICATION_TYPE)
        // any on an empty list is false, so a user with no inventories ends with the flag cleared.
        settingsRepository.setHasNewsUnreadData(inventories.any { it.hasUnreadNews })
        return Result.Success.Empty
    }

    class Params
}
