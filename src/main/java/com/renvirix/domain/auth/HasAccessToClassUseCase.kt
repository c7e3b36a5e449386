package com.renvirix.domain.auth

import com.renvirix.data.source.inventory.InventoryRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result

class HasAccessToClassUseCase(
    private val inventoryRepository: InventoryRepository
) : BaseUseCase<Boolean, HasAccessToClassUseCase.Params>() {

    /**
     * Access is decided only by whether loading the inventory throws; the inventory is discarded
     * and any exception maps to false.
     */
    override suspend fun run(params: Params): Result<Boolean> = try {
        // Prefer the child id; fall back to the class id when it is missing or blank
        inventoryRepository.getInventory(
            studentId = (if (params.childId.isNullOrBlank()) params.classId else params.childId).orEmpty(),
            preferCache = true
        )
        Result.Success.Value(true)
    } catch (ignore: Exception) {
        Result.Success.Value(false)
    }

    class Params(
        val classId: String?,
        val childId: String?
    )
}
