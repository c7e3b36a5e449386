/*
 * Copies the employees and participants organization types of a given class into settings, so
 * later reads from settings reflect that class.
 */
package com.renvirix.domain.schoolclass

import com.renvirix.data.source.schoolclass.SchoolClassRepository
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result

class SetEmployeesParticipantsTypeUseCase(
    private val settingsRepository: SettingsRepository,
    private val schoolClassRepository: SchoolClassRepository
) : BaseUseCase<Unit, SetEmployeesParticipantsTypeUseCase.Params>() {

    override suspend fun run(params: Params): Result<Unit> {
        // The class is looked up by the id passed in, not the current id in settings, and the
        // second argument is always true here.
        val schoolClass = schoolClassRepository.getSchoolClassById(params.classId, true)
        settingsRepository.setOrganizationEmployeesType(schoolClass.organizationEmployeesType)
        settingsRepository.setOrganizationParticipantsType(schoolClass.organizationParticipantsType)
        return Result.Success.Empty
    }

    data class Params(val classId: String)
}
