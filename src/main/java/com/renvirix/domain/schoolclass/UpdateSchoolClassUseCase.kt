package com.renvirix.domain.schoolclass

import com.renvirix.data.entities.SchoolClasses
import com.renvirix.data.source.schoolclass.SchoolClassRepository
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result
import kotlinx.coroutines.flow.first

/**
 * Sends the edited class to the backend and stores its answer. Without a class, and with
 * resync, the current class is fetched again: the stored copy drops edits the backend refused.
 */
class UpdateSchoolClassUseCase(
    private val settingsRepository: SettingsRepository,
    private val schoolClassRepository: SchoolClassRepository
) : BaseUseCase<Unit, UpdateSchoolClassUseCase.Params>() {

    override suspend fun run(params: Params): Result<Unit> {
        if (params.schoolClass != null) schoolClassRepository.updateSchoolClass(params.schoolClass)
        else if (params.resync) schoolClassRepository.getSchoolClassById(settingsRepository.getCurrentClassId().first(), true)
        return Result.Success.Empty
    }

    data class Params(val schoolClass: SchoolClasses?, val resync: Boolean = false)
}
