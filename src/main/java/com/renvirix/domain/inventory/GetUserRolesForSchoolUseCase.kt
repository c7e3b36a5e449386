/*
 * Loads one school's role data from the inventory repository, optionally syncing first, then reads
 * that school's inventory item to decide whether multiselect is offered.
 */
package com.renvirix.domain.inventory

import com.renvirix.data.model.inventory.UserRolesForSchool
import com.renvirix.data.source.inventory.InventoryRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result

class GetUserRolesForSchoolUseCase(
    private val inventoryRepository: InventoryRepository,
) : BaseUseCase<UserRolesForSchool, GetUserRolesForSchoolUseCase.Params>() {

    data class Params(
        val schoolId: String,
        val withSync: Boolean = false,
    )

    override suspend fun run(params: Params): Result<UserRolesForSchool> {
        val userRolesForSchool =
            inventoryRepository.getRolesBySchoolId(params.schoolId, params.withSync)
        /**
         * The return inside also exits run directly; hasMultiselect is true only when the item is
         * plus and its schoolHolder is neither null nor empty.
         */
        inventoryRepository.getInventorySchoolItem(params.schoolId).also { inventorySchoolItem ->
            return Result.Success.Value(
                userRolesForSchool.copy(
                    hasMultiselect = inventorySchoolItem.isPlus && !inventorySchoolItem.schoolHolder.isNullOrEmpty()
                ),
            )
        }

    }

}
