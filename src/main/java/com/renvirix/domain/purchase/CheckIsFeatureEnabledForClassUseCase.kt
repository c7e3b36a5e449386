package com.renvirix.domain.purchase

import com.renvirix.data.enums.RoleType
import com.renvirix.data.source.inventory.InventoryRepository
import com.renvirix.data.source.schoolclass.SchoolClassRepository
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.FeatureForClassData
import com.renvirix.domain.model.Result
import com.renvirix.domain.model.getValueOrNull
import com.renvirix.domain.schoolclass.IsSchoolClassPlusDemoUseCase
import com.renvirix.domain.schoolclass.IsSchoolClassPlusMaxDemoUseCase
import com.renvirix.domain.schoolclass.IsSchoolClassPlusUseCase
import kotlinx.coroutines.flow.first

/**
 * Whether the current class's plan (its own plan flags) includes a premium feature (or, with
 * isClassRegister, the class register); when not, who is to be asked for it, from the inventory
 * record of the class's school.
 */
class CheckIsFeatureEnabledForClassUseCase(
    private val settingsRepository: SettingsRepository,
    private val schoolClassRepository: SchoolClassRepository,
    private val inventoryRepository: InventoryRepository,
    private val isSchoolClassPlusUseCase: IsSchoolClassPlusUseCase,
    private val isSchoolClassPlusDemoUseCase: IsSchoolClassPlusDemoUseCase,
    private val isSchoolClassPlusMaxDemoUseCase: IsSchoolClassPlusMaxDemoUseCase
) : BaseUseCase<FeatureForClassData, CheckIsFeatureEnabledForClassUseCase.Params>() {

    override suspend fun run(params: Params): Result<FeatureForClassData> {
        val isPremium = isSchoolClassPlusMaxDemoUseCase(IsSchoolClassPlusMaxDemoUseCase.Params())
        if (isPremium is Result.Failure<*>) return isPremium
        // The class register is not in a demo: it needs a purchased plus or max plan.
        val isEnabled = isPremium.getValueOrNull() == true && (!params.isClassRegister ||
            isSchoolClassPlusUseCase(IsSchoolClassPlusUseCase.Params()).getValueOrNull() == true ||
            isSchoolClassPlusDemoUseCase(IsSchoolClassPlusDemoUseCase.Params()).getValueOrNull() == false)
        if (isEnabled) return Result.Success.Value(FeatureForClassData.Enabled)
        if (settingsRepository.getActiveRole().first() == RoleType.PARENT) return Result.Success.Value(FeatureForClassData.Disabled.ForParent)
        val classId = settingsRepository.getCurrentClassId().first()
        val schoolId = schoolClassRepository.getSchoolClassById(classId).schoolId
        val school = inventoryRepository.getInventorySchoolItem(schoolId)
        val isSchoolHolder = !school.schoolHolder.isNullOrEmpty()
        return Result.Success.Value(
            if (school.isFoxAdmin) FeatureForClassData.Disabled.ForPrincipal(schoolId, isSchoolHolder)
            // A valid school is one its principal holds.
            else FeatureForClassData.Disabled.ForTeacher(classId, school.isSchoolValid, isSchoolHolder)
        )
    }

    class Params(val isClassRegister: Boolean = false)
}
