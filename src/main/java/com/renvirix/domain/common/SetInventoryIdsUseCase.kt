/*
 * Stores a chosen role, class, pupil and inventory as the current selection in settings, then
 * stores a school id, taken from the class when the caller passes an empty one.
 */
package com.renvirix.domain.common

import com.renvirix.data.enums.RoleType
import com.renvirix.data.source.schoolclass.SchoolClassRepository
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result

class SetInventoryIdsUseCase(
    private val repository: SettingsRepository,
    private val schoolClassRepository: SchoolClassRepository,
) : BaseUseCase<Unit, SetInventoryIdsUseCase.Params>() {
    override suspend fun run(params: Params): Result<Unit> {
        with(params) {
            repository.setActiveRole(activeRole)
            repository.setCurrentClassId(classId)
            repository.setCurrentPupilId(pupilId)
            repository.setCurrentInventoryId(inventoryId)

            // Only an empty string counts as missing; schoolId is non-null, so a blank value such
            // as " " is stored as it is.
            if (schoolId.isNotEmpty()) {
                repository.setCurrentSchoolId(schoolId)
            } else {
                // No school id given: take the school of the class
                val schoolClass = schoolClassRepository.getSchoolClassById(classId)
                repository.setCurrentSchoolId(schoolClass.schoolId)
            }
        }
        return Result.Success.Empty
    }

    /**
     * pupilId may be left out; it defaults to null and is handed unchanged to setCurrentPupilId.
     */
    class Params(
        val inventoryId: String,
        val classId: String,
        val schoolId: String,
        val pupilId: String? = null,
        val activeRole: RoleType
    )
}
