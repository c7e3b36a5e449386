/*
 * Fetches the school class matching the current class id from settings and returns it as a success
 * value, handing the caller's withSync flag to the repository lookup.
 */
package com.renvirix.domain.schoolclass

import com.renvirix.data.entities.SchoolClasses
import com.renvirix.data.source.schoolclass.SchoolClassRepository
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result
import kotlinx.coroutines.flow.first

class GetSchoolClassUseCase(
    private val settingsRepository: SettingsRepository,
    private val schoolClassRepository: SchoolClassRepository,
) :
    BaseUseCase<SchoolClasses, GetSchoolClassUseCase.Params>() {
    /**
     * Defaults withSync to false, so Params() asks for the class without sync.
     */
    data class Params(
        val withSync: Boolean = false
    )

    override suspend fun run(params: Params): Result<SchoolClasses> {
        /**
         * The class id is the first value the settings flow emits, read once at call time, so
         * later changes to the current class do not affect this call.
         */
        return Result.Success.Value(
            schoolClassRepository.getSchoolClassById(
                classId = settingsRepository.getCurrentClassId().first(),
                withSync = params.withSync
            )
        )
    }
}
