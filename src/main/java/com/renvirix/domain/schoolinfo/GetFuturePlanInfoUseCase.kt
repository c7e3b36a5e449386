package com.renvirix.domain.schoolinfo

import com.renvirix.data.entities.FuturePlanInfo
import com.renvirix.data.source.schoolclass.SchoolClassRepository
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result
import kotlinx.coroutines.flow.first

/**
 * The plan that the current class has bought to follow its present one (from the class's record);
 * Empty when none.
 */
class GetFuturePlanInfoUseCase(
    private val settingsRepository: SettingsRepository,
    private val schoolClassRepository: SchoolClassRepository
) : BaseUseCase<FuturePlanInfo, GetFuturePlanInfoUseCase.Params>() {

    override suspend fun run(params: Params): Result<FuturePlanInfo> =
        schoolClassRepository.getSchoolClassById(settingsRepository.getCurrentClassId().first()).futurePlan
            ?.let { Result.Success.Value(it) } ?: Result.Success.Empty

    class Params
}
