package com.renvirix.domain.purchase

import com.renvirix.data.enums.RoleType
import com.renvirix.data.source.classplan.ClassPlanRepository
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.FeatureForClassData
import com.renvirix.domain.model.Result
import kotlinx.coroutines.flow.first

/**
 * Whether the current class's plan includes a premium feature (or, with isClassRegister, the
 * class register); when not, who is to be asked for it.
 */
class CheckIsFeatureEnabledForClassUseCase(
    private val settingsRepository: SettingsRepository,
    private val classPlanRepository: ClassPlanRepository
) : BaseUseCase<FeatureForClassData, CheckIsFeatureEnabledForClassUseCase.Params>() {

    override suspend fun run(params: Params): Result<FeatureForClassData> {
        val classId = settingsRepository.getCurrentClassId().first()
        val plan = classPlanRepository.getClassPlan(classId)
        val isEnabled = if (params.isClassRegister) plan.classRegister else plan.premiumFeatures
        return Result.Success.Value(
            when {
                isEnabled -> FeatureForClassData.Enabled
                settingsRepository.getActiveRole().first() == RoleType.PARENT -> FeatureForClassData.Disabled.ForParent
                plan.isPrincipal -> FeatureForClassData.Disabled.ForPrincipal(plan.schoolId, plan.isSchoolHolder)
                else -> FeatureForClassData.Disabled.ForTeacher(classId, plan.isConnectedToPrincipal, plan.isSchoolHolder)
            }
        )
    }

    class Params(val isClassRegister: Boolean = false)
}
