/*
 * Reports whether the currently selected class has any of the plus, max or plus-demo flags. It
 * reads the class id once from settings and then loads that class.
 */
package com.renvirix.domain.schoolclass

import com.renvirix.data.source.schoolclass.SchoolClassRepository
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result
import kotlinx.coroutines.flow.first

class IsSchoolClassPlusMaxDemoUseCase(
    private val schoolClassRepository: SchoolClassRepository,
    private val settingsRepository: SettingsRepository,
) : BaseUseCase<Boolean, IsSchoolClassPlusMaxDemoUseCase.Params>() {
    override suspend fun run(params: Params): Result<Boolean> {
        val currentClassId = settingsRepository.getCurrentClassId().first()
        val schoolClass = schoolClassRepository.getSchoolClassById(currentClassId)
        // Any single flag is enough: isPlus=false, isMax=true, isPlusDemo=false still gives true,
        // and isBasic is not consulted.
        return Result.Success.Value(schoolClass.isPlus || schoolClass.isMax || schoolClass.isPlusDemo)
    }

    class Params
}
