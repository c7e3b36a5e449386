/*
 * Builds the class summary for the current child. It reads the current pupil and class ids from
 * settings, then loads that class and its teachers, passing params.withSync to both repository
 * calls. run itself builds only a success result.
 */
package com.renvirix.domain.childclassinfo

import com.renvirix.data.entities.SchoolClasses
import com.renvirix.data.source.schoolclass.SchoolClassRepository
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.data.source.teachertoclass.TeacherToClassRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result
import com.renvirix.presentation.model.childclassinfo.ChildClassInfo
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull

class GetChildClassInfoUseCase(
    private val settingsRepository: SettingsRepository,
    private val schoolClassRepository: SchoolClassRepository,
    private val teacherToClassRepository: TeacherToClassRepository
) : BaseUseCase<ChildClassInfo, GetChildClassInfoUseCase.Params>() {

    override suspend fun run(params: Params): Result<ChildClassInfo> {
        // firstOrNull gives null if this flow completes without emitting, and that null becomes an
        // empty pupil id below.
        val currentPupilId = settingsRepository.getCurrentPupilId().firstOrNull()
        // first() suspends until a class id arrives and throws NoSuchElementException if the flow
        // completes empty, so a class id is required here.
        val currentClassId = settingsRepository.getCurrentClassId().first()
        val schoolClass = schoolClassRepository.getSchoolClassById(
            currentClassId,
            params.withSync
        )
        val teachers =
            teacherToClassRepository.getTeachersToClass(currentClassId, params.withSync)
        // A missing class name or logo URL becomes an empty string.
        return Result.Success.Value(ChildClassInfo(
            teachers,
            schoolClass.name.orEmpty(),
            SchoolClasses.getLogoUrl(schoolClass.pictureId) ?: "",
            currentPupilId ?: ""
        ))
    }

    class Params(val withSync: Boolean)
}
