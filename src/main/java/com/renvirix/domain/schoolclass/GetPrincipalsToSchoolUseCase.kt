/*
 * Loads the principals of the school that the currently selected class belongs to. It resolves the
 * class from the stored id, then queries the teacher-to-class repository by school id.
 */
package com.renvirix.domain.schoolclass

import com.renvirix.data.entities.Principals
import com.renvirix.data.source.schoolclass.SchoolClassRepository
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.data.source.teachertoclass.TeacherToClassRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result
import kotlinx.coroutines.flow.first

class GetPrincipalsToSchoolUseCase(
    private val settingsRepository: SettingsRepository,
    private val teacherToClassRepository: TeacherToClassRepository,
    private val schoolClassRepository: SchoolClassRepository,
) : BaseUseCase<List<Principals>, GetPrincipalsToSchoolUseCase.Params>() {

    data class Params(val withSync: Boolean)

    override suspend fun run(params: Params): Result<List<Principals>> {
        /**
         * The class id is read once with first(). The class record only supplies schoolId, which
         * the principals query uses along with withSync.
         */
        val schoolClass =
            schoolClassRepository.getSchoolClassById(settingsRepository.getCurrentClassId().first())
        val principalsToSchool = teacherToClassRepository.getPrincipalsToSchool(
            schoolClass.schoolId,
            params.withSync
        )
        return Result.Success.Value(principalsToSchool)
    }
}
