/*
 * Looks up the teacher-to-class entries for whichever class the settings currently mark as
 * selected. The class id is read once, then passed with the caller's sync choice to the
 * repository, and the list is wrapped in a success result.
 */
package com.renvirix.domain.schoolclass

import com.renvirix.data.entities.TeacherToClasses
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.data.source.teachertoclass.TeacherToClassRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result
import kotlinx.coroutines.flow.first

class GetTeachersToClassUseCase(
    private val settingsRepository: SettingsRepository,
    private val teacherToClassRepository: TeacherToClassRepository
) : BaseUseCase<List<TeacherToClasses>, GetTeachersToClassUseCase.Params>() {

    override suspend fun run(params: Params): Result<List<TeacherToClasses>> {
        // first() takes the flow's current value and stops collecting, so a later change of the
        // selected class does not affect this call.
        val currentClassId = settingsRepository.getCurrentClassId().first()
        return Result.Success.Value(teacherToClassRepository.getTeachersToClass(currentClassId, params.withSync))
    }


    data class Params(
        val withSync: Boolean,
    )
}
