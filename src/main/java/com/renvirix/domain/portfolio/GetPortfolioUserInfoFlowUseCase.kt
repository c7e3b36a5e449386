/*
 * Streams portfolio user info and emits a new value whenever the current inventory id or class id
 * changes. School and pupil ids are read once inside each emission, so a change to either one
 * alone emits nothing. The role comes from the teacher role of the matching inventory for this
 * build's application type.
 */
package com.renvirix.domain.portfolio

import com.renvirix.BuildConfig
import com.renvirix.data.entities.PortfolioUserInfo
import com.renvirix.data.source.inventory.InventoryRepository
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseFlowUseCase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull

class GetPortfolioUserInfoFlowUseCase(
    private val settingsRepository: SettingsRepository,
    private val inventoryRepository: InventoryRepository,
) : BaseFlowUseCase<PortfolioUserInfo, GetPortfolioUserInfoFlowUseCase.Params>() {

    class Params

    override fun execute(params: Params): Flow<PortfolioUserInfo> =
        settingsRepository.getCurrentInventoryId().combine(
            settingsRepository.getCurrentClassId()
        ) { inventoryId, classId ->
            val schoolId = settingsRepository.getCurrentSchoolId().first()
            // Unlike first, firstOrNull gives null instead of throwing when the pupil flow
            // completes without a value.
            val pupilId = settingsRepository.getCurrentPupilId().firstOrNull()
            // For example, an inventory with a matching id and teacherRole "Admin" gives
            // TEACHER_ADMIN, while no match or an unlisted role falls back to PARENT.
            val userRole =
                when (inventoryRepository.getInventories(tag = BuildConfig.APPLICATION_TYPE)
                    .firstOrNull { it.id == inventoryId && it.teacherRole != null }
                    ?.teacherRole) {
                        "CoTeacher", "CoTeacherHidden" -> PortfolioUserInfo.UserRole.TEACHER
                        "Admin" -> PortfolioUserInfo.UserRole.TEACHER_ADMIN
                        else -> PortfolioUserInfo.UserRole.PARENT
                    }
            PortfolioUserInfo(
                schoolId = schoolId,
                classId = classId,
                pupilId = pupilId,
                userRole = userRole,
            )
        }
}
