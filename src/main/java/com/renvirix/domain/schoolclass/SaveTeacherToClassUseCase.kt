/*
 * Links a teacher-to-classes record to the class currently selected in settings, reading that id
 * once per run and then saving through the teacher-to-class repository.
 */
package com.renvirix.domain.schoolclass

import com.renvirix.data.entities.TeacherToClasses
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.data.source.teachertoclass.TeacherToClassRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result

import kotlinx.coroutines.flow.first

class SaveTeacherToClassUseCase(
    private val settingsRepository: SettingsRepository,
    private val teacherToClassRepository: TeacherToClassRepository
) : BaseUseCase<Unit, SaveTeacherToClassUseCase.Params>() {

    override suspend fun run(params: Params): Result<Unit> {
        // first() takes only the current id and suspends until settings emit one; an empty id is
        // not filtered out here.
        val classId = settingsRepository.getCurrentClassId().first()
        teacherToClassRepository.saveTeacherToClass(classId, params.teacherToClass)
        return Result.Success.Empty
    }

    data class Params(val teacherToClass: TeacherToClasses)
}
