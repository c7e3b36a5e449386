/*
 * Fetches the stored user's teacher-to-class record in the currently selected class. It reads the
 * class id and the user from settings before it queries the repository.
 */
package com.renvirix.domain.schoolclass

import com.renvirix.data.entities.TeacherToClasses
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.data.source.teachertoclass.TeacherToClassRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result
import kotlinx.coroutines.flow.first

class GetCurrentTeacherToClassUseCase(
    private val settingsRepository: SettingsRepository,
    private val teacherToClassRepository: TeacherToClassRepository,
) : BaseUseCase<TeacherToClasses, GetCurrentTeacherToClassUseCase.Params>() {

    data class Params(val withSync: Boolean = false)

    override suspend fun run(params: Params): Result<TeacherToClasses> {
        /**
         * first() takes one snapshot of each settings flow and suspends until that flow emits, so
         * later changes are not seen.
         */
        val classId = settingsRepository.getCurrentClassId().first()
        val id = settingsRepository.getUser().first().id
        val teacherToClass =
            teacherToClassRepository.getTeacherToClassByUserId(classId, id, params.withSync)
        return Result.Success.Value(teacherToClass)
    }
}
