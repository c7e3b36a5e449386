package com.renvirix.domain.schoolinfo

import com.renvirix.data.entities.FuturePlanInfo
import com.renvirix.data.source.classplan.ClassPlanRepository
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result
import kotlinx.coroutines.flow.first

/**
 * The plan that the current class has bought to follow its present one; Empty when none.
 */
class GetFuturePlanInfoUseCase(
    private val settingsRepository: SettingsRepository,
    private val classPlanRepository: ClassPlanRepository
) : BaseUseCase<FuturePlanInfo, GetFuturePlanInfoUseCase.Params>() {

    override suspend fun run(params: Params): Result<FuturePlanInfo> =
        classPlanRepository.getClassPlan(settingsRepository.getCurrentClassId().first()).futurePlan
            ?.let { Result.Success.Value(it) } ?: Result.Success.Empty

    class Params
}
