/*
 * Checks the feature for a school given by id, not for the current class. The school-properties
 * repository answers first. The inventory record of the school is loaded only when the feature is
 * off, to choose who the disabled result addresses.
 */
package com.renvirix.domain.purchase

import com.renvirix.data.source.inventory.InventoryRepository
import com.renvirix.data.source.schoolproperties.SchoolPropertiesRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.FeatureForClassData
import com.renvirix.domain.model.Result

/**
 * Whether the school's plan has the feature; when not, whom the feature-disabled screen speaks to:
 * the school's administrator or another member.
 */
class ExpirationCheckFeatureEnabledForSchoolUseCase(
    private val schoolPropertiesRepository: SchoolPropertiesRepository,
    private val inventoryRepository: InventoryRepository
) : BaseUseCase<FeatureForClassData, ExpirationCheckFeatureEnabledForSchoolUseCase.Params>() {

    override suspend fun run(params: Params): Result<FeatureForClassData> {
        // Returns at once when enabled, so an enabled school never costs an inventory lookup.
        if (schoolPropertiesRepository.isFeatureEnabled(params.schoolId)) return Result.Success.Value(FeatureForClassData.Enabled)
        val school = inventoryRepository.getInventorySchoolItem(params.schoolId)
        // Only an administrator of the school gets ForPrincipal, with the holder flag true when
        // schoolHolder is neither null nor empty. Every other user gets ForParent, whatever their
        // role.
        return Result.Success.Value(
            if (school.isFoxAdmin) FeatureForClassData.Disabled.ForPrincipal(params.schoolId, !school.schoolHolder.isNullOrEmpty())
            else FeatureForClassData.Disabled.ForParent
        )
    }

    data class Params(val schoolId: String)
}
