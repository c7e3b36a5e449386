/*
 * Returns the list of teacher-and-principal links for the current class, with the class id read
 * once from settings and the list wrapped as a success value.
 */
package com.renvirix.domain.schoolclass

import com.renvirix.data.entities.TeacherToClasses
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.data.source.teachertoclass.TeacherToClassRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result
import kotlinx.coroutines.flow.first

class GetTeachersAndPrincipalsToClassUseCase (
    private val settingsRepository: SettingsRepository,
    private val teacherToClassRepository: TeacherToClassRepository
) :
    BaseUseCase<List<TeacherToClasses>, GetTeachersAndPrincipalsToClassUseCase.Params>() {
    /**
     * withSync has no default, so each caller must choose whether the repository syncs.
     */
    data class Params(
        val withSync: Boolean
    )

    override suspend fun run(params: Params): Result<List<TeacherToClasses>> {
        /**
         * An empty list is still returned as Success, since the repository value is wrapped
         * without any check.
         */
        return Result.Success.Value(
            teacherToClassRepository.getTeachersAndPrincipalsToClass(
                classId = settingsRepository.getCurrentClassId().first(),
                withSync = params.withSync
            )
        )
    }
}
