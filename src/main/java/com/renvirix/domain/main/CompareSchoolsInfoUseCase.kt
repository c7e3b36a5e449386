/*
 * Reports whether the given school name equals the school name of the class currently selected in
 * settings.
 */
package com.renvirix.domain.main

import com.renvirix.data.source.schoolclass.SchoolClassRepository
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result
import kotlinx.coroutines.flow.first

class CompareSchoolsInfoUseCase(
    private val settingsRepository: SettingsRepository,
    private val schoolClassRepository: SchoolClassRepository,
) : BaseUseCase<Boolean, CompareSchoolsInfoUseCase.Params>() {

    data class Params(val schoolName: String)

    override suspend fun run(params: Params): Result<Boolean> {
        /**
         * Only the first emitted class id is taken, so the answer reflects the setting at call
         * time; names are compared exactly, including case and whitespace.
         */
        val currentClassId = settingsRepository.getCurrentClassId().first()
        val currentClass = schoolClassRepository.getSchoolClassById(currentClassId)
        return Result.Success.Value(params.schoolName == currentClass.schoolName)
    }

}
