/*
 * Answers whether the school's inventory can be fetched: a lookup that returns yields
 * Success(true), and any exception it throws yields Success(false), never an error result.
 */
package com.renvirix.domain.auth

import com.renvirix.data.source.inventory.InventoryRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result

class HasAccessToSchoolUseCase(
    private val inventoryRepository: InventoryRepository
) : BaseUseCase<Boolean, HasAccessToSchoolUseCase.Params>() {

    override suspend fun run(params: Params): Result<Boolean> = try {
        // A null school id is not skipped but passed on as an empty string.
        inventoryRepository.getInventoryBySchoolId(schoolId = params.schoolId.orEmpty(), preferCache = true)
        Result.Success.Value(true)
    } catch (ignore: Exception) {
        Result.Success.Value(false)
    }

    class Params(val schoolId: String?)
}
