/*
 * Reads the current class id from settings, loads that class through SchoolClassRepository and
 * returns its region, possibly null, as a success value.
 */
package com.renvirix.domain.portfolio

import com.renvirix.data.source.schoolclass.SchoolClassRepository
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result
import kotlinx.coroutines.flow.first

/**
 * The region of the current class (null when the class names none).
 */
class GetClassRegionUseCase(
    private val settingsRepository: SettingsRepository,
    private val schoolClassRepository: SchoolClassRepository,
) : BaseUseCase<String?, GetClassRegionUseCase.Params>() {

    /**
     * getCurrentClassId is a flow; first() takes the first value it emits and suspends until one
     * arrives.
     */
    override suspend fun run(params: Params): Result<String?> =
        Result.Success.Value(schoolClassRepository.getSchoolClassById(settingsRepository.getCurrentClassId().first()).region)

    class Params
}
