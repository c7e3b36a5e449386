/*
 * Switches the current selection to another school. When the stored current inventory already
 * belongs to that school, nothing is written; otherwise an inventory of the new school is chosen
 * and its role, class, pupil, inventory and school ids go to settings.
 */
package com.renvirix.domain.common

import com.renvirix.data.entities.InventoryItemType
import com.renvirix.data.enums.RoleType
import com.renvirix.data.source.inventory.InventoryRepository
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result
import kotlinx.coroutines.flow.first

class SetSchoolUseCase(
    private val settingsRepository: SettingsRepository,
    private val inventoryRepository: InventoryRepository,
) : BaseUseCase<Unit, SetSchoolUseCase.Params>() {
    override suspend fun run(params: Params): Result<Unit> {
        val currentInventoryId = settingsRepository.getCurrentInventoryId().first()
        val currentInventory =
            runCatching { inventoryRepository.getInventory(currentInventoryId) }.getOrNull()
        if (currentInventory?.schoolId != params.schoolId) {
            val newInventories = inventoryRepository.getInventoryBySchoolId(
                schoolId = params.schoolId,
            )

            // Only inventories with both a result category and a result assessment are candidates;
            // the lazy sequence is filtered again for each search below.
            val inventories = newInventories
                .asSequence()
                .filter { it.resultCategoryId != null }
                .filter { it.resultAssessmentId != null }

            // Prefer a class inventory, otherwise fall back to a pupil inventory
            val activeInventory = inventories
                .firstOrNull { it.itemType == InventoryItemType.CLASS.value }
                ?: inventories.first { it.itemType == InventoryItemType.PUPIL.value }


            with(activeInventory) {
                // A pupil inventory makes the user a parent and stores the inventory's own id as
                // pupil id; any other type gives the teacher role and no pupil.
                val (role, pupilId) = if (itemType == InventoryItemType.PUPIL.value) {
                    RoleType.PARENT to id
                } else {
                    RoleType.TEACHER to null
                }
                settingsRepository.setActiveRole(role)
                settingsRepository.setCurrentClassId(schoolClassId)
                settingsRepository.setCurrentPupilId(pupilId)
                settingsRepository.setCurrentInventoryId(id)
                settingsRepository.setCurrentSchoolId(params.schoolId)
            }
        }
        return Result.Success.Empty
    }

    class Params(val schoolId: String)
}
