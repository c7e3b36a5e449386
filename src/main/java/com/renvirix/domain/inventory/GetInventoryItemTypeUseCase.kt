/*
 * Finds the kind of a school's inventory entry by loading its school item from the repository and
 * converting the stored type value into an InventoryItemType. The result is always wrapped as a
 * success.
 */
package com.renvirix.domain.inventory

import com.renvirix.data.entities.InventoryItemType
import com.renvirix.data.source.inventory.InventoryRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result

class GetInventoryItemTypeUseCase(private val inventoryRepository: InventoryRepository) :
    BaseUseCase<InventoryItemType, GetInventoryItemTypeUseCase.Params>() {
    data class Params(val schoolId: String)

    override suspend fun run(params: Params): Result<InventoryItemType> {
        val inventory = inventoryRepository.getInventorySchoolItem(params.schoolId)
        val type = InventoryItemType.get(inventory.itemType)
        return Result.Success.Value(type)
    }
}
