/*
 * Fetches the teacher-to-class data for the current class, reading the class id once from settings
 * and returning the repository result as a success value.
 */
package com.renvirix.domain.schoolclass

import com.renvirix.data.entities.TeacherToClasses
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.data.source.teachertoclass.TeacherToClassRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result
import kotlinx.coroutines.flow.first

class GetTeacherToClassesUseCase(
    private val settingsRepository: SettingsRepository,
    private val teacherToClassRepository: TeacherToClassRepository
) :
    BaseUseCase<TeacherToClasses, GetTeacherToClassesUseCase.Params>() {
    /**
     * Unlike GetSchoolClassUseCase.Params, withSync defaults to true here, so Params() asks the
     * repository to sync.
     */
    data class Params(
        val withSync: Boolean = true
    )

    override suspend fun run(params: Params): Result<TeacherToClasses> {
        return Result.Success.Value(
            teacherToClassRepository.getTeacherToClasses(
                classId = settingsRepository.getCurrentClassId().first(),
                withSync = params.withSync
            )
        )
    }
}
