/*
 * Reports whether the currently selected class carries the plus flag. It reads the class id once
 * from settings and loads that class from the repository.
 */
package com.renvirix.domain.schoolclass

import com.renvirix.data.source.schoolclass.SchoolClassRepository
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result
import kotlinx.coroutines.flow.first

class IsSchoolClassPlusUseCase(
    private val schoolClassRepository: SchoolClassRepository,
    private val settingsRepository: SettingsRepository,
) : BaseUseCase<Boolean, IsSchoolClassPlusUseCase.Params>() {
    override suspend fun run(params: Params): Result<Boolean> {
        val currentClassId = settingsRepository.getCurrentClassId().first()
        val schoolClass = schoolClassRepository.getSchoolClassById(currentClassId)
        // Only isPlus is read, so a max or plus-demo class yields false unless isPlus is also set.
        return Result.Success.Value(schoolClass.isPlus)
    }

    class Params
}
