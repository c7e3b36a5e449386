/*
 * Works out the user's timetable role at one school. It reads the user's roles for that school,
 * optionally syncing first, and reduces the admin, teacher and parent flags to a single RoleType
 * through getTimetableRoleType.
 */
package com.renvirix.domain.inventory

import com.renvirix.data.source.inventory.InventoryRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result
import com.renvirix.presentation.model.timetable.ChooseTimetablesItem

class GetUserRoleUseCase(
    private val inventoryRepository: InventoryRepository
) :
    BaseUseCase<ChooseTimetablesItem.RoleType, GetUserRoleUseCase.Params>() {

    override suspend fun run(params: Params): Result<ChooseTimetablesItem.RoleType> {
        val userRolesForSchool =
            inventoryRepository.getRolesBySchoolId(params.schoolId, params.withSync)

        // When more than one flag is true, getTimetableRoleType decides which one wins. This
        // method passes all three flags as they are.
        val roleType = ChooseTimetablesItem.RoleType.getTimetableRoleType(
            isAdmin = userRolesForSchool.isAdmin(),
            isTeacher = userRolesForSchool.isTeacher(),
            isParent = userRolesForSchool.isParent(),
        )
        return Result.Success.Value(roleType)
    }

    /**
     * By default the roles are read without syncing first.
     */
    data class Params(val schoolId: String, val withSync: Boolean = false)
}
