/*
 * Builds HeaderData from the current class, the current school and the active role held in
 * settings. Each setting flow is read once via first, and then the class and school are looked up
 * in their repositories. Whether the active role is parent decides if the pupil details are shown.
 */
package com.renvirix.domain.main

import com.renvirix.data.enums.OrganizationParticipantsType
import com.renvirix.data.enums.RoleType
import com.renvirix.data.source.school.SchoolRepository
import com.renvirix.data.source.schoolclass.SchoolClassRepository
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result
import com.renvirix.presentation.model.main.HeaderData
import kotlinx.coroutines.flow.first

class GetHeaderDataUseCase(
    private val settingsRepository: SettingsRepository,
    private val schoolClassRepository: SchoolClassRepository,
    private val schoolRepository: SchoolRepository,
) : BaseUseCase<HeaderData, GetHeaderDataUseCase.Params>() {

    data class Params(
        val pupilName: String,
        val organizationParticipantsType: OrganizationParticipantsType,
    )

    override suspend fun run(params: Params): Result<HeaderData> {
        val classId = settingsRepository.getCurrentClassId().first()
        val schoolClassEntity = schoolClassRepository.getSchoolClassById(classId)
        val schoolId = settingsRepository.getCurrentSchoolId().first()
        val school = schoolRepository.getSchoolById(schoolId)
        /**
         * The school lookup may yield null, in which case the header gets an empty school name.
         */
        val schoolName = school?.name
        val activeRole = settingsRepository.getActiveRole().first()
        /**
         * For any role other than PARENT, the pupil name is blanked and selection dialogs are off;
         * a TEACHER, for example, gets pupilName "" and showSelectionDialogs false.
         */
        val isParent = activeRole == RoleType.PARENT
        return Result.Success.Value(
            HeaderData(
                name = schoolClassEntity.name,
                schoolName = schoolName ?: "",
                organizationParticipantsType = params.organizationParticipantsType,
                pupilName = if (isParent) params.pupilName else "",
                showSelectionDialogs = isParent,
                isTeamClass = schoolClassEntity.isTeamClass,
            )
        )
    }

}
