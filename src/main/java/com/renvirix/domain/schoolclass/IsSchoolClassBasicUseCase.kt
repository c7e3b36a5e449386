/*
 * Reports whether the currently selected class is a basic class. It reads the class id once from
 * settings and loads that class from the repository.
 */
package com.renvirix.domain.schoolclass

import com.renvirix.data.source.schoolclass.SchoolClassRepository
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result
import kotlinx.coroutines.flow.first

class IsSchoolClassBasicUseCase(
    private val schoolClassRepository: SchoolClassRepository,
    private val settingsRepository: SettingsRepository,
) : BaseUseCase<Boolean, IsSchoolClassBasicUseCase.Params>() {
    override suspend fun run(params: Params): Result<Boolean> {
        val currentClassId = settingsRepository.getCurrentClassId().first()
        val schoolClass = schoolClassRepository.getSchoolClassById(currentClassId)
        return Result.Success.Value(schoolClass.isBasic)
    }

    /**
     * Params carries no data; callers pass an empty instance only to fit the base use case's type
     * parameters.
     */
    class Params
}
