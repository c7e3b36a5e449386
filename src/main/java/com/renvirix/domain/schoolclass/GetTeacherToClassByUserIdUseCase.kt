/*
 * Looks up the teacher-to-class record for a given user within the current class, taking the class
 * id from settings and wrapping the repository's answer as a success value.
 */
package com.renvirix.domain.schoolclass

import com.renvirix.data.entities.TeacherToClasses
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.data.source.teachertoclass.TeacherToClassRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result
import kotlinx.coroutines.flow.first

class GetTeacherToClassByUserIdUseCase (
    private val settingsRepository: SettingsRepository,
    private val teacherToClassRepository: TeacherToClassRepository
) : BaseUseCase<TeacherToClasses, GetTeacherToClassByUserIdUseCase.Params>() {
    data class Params(
        val userId: String
    )

    override suspend fun run(params: Params): Result<TeacherToClasses> {
        /**
         * Only the first emitted class id is used; exceptions from either repository are not
         * caught in run, so no error result is built here.
         */
        return Result.Success.Value(
            teacherToClassRepository.getTeacherToClassByUserId(
                classId = settingsRepository.getCurrentClassId().first(),
                userId = params.userId
            )
        )
    }
}
