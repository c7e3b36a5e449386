/*
 * Builds a one-time snapshot of portfolio user info from the current settings and inventory list.
 * It reads the school, class, pupil and inventory ids in turn, then maps the matching inventory's
 * teacher role to a user role. Nothing is caught here, so run only ever returns a success itself.
 */
package com.renvirix.domain.portfolio

import com.renvirix.BuildConfig
import com.renvirix.data.entities.PortfolioUserInfo
import com.renvirix.data.source.inventory.InventoryRepository
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull

class GetPortfolioUserInfoUseCase(
    private val settingsRepository: SettingsRepository,
    private val inventoryRepository: InventoryRepository,
) : BaseUseCase<PortfolioUserInfo, GetPortfolioUserInfoUseCase.Params>() {

    class Params

    override suspend fun run(params: Params): Result<PortfolioUserInfo> {
        // first suspends until the flow emits and throws if the flow completes empty. Only the
        // pupil id accepts an empty flow, through firstOrNull.
        val schoolId = settingsRepository.getCurrentSchoolId().first()
        val classId = settingsRepository.getCurrentClassId().first()
        val pupilId = settingsRepository.getCurrentPupilId().firstOrNull()
        val inventoryId = settingsRepository.getCurrentInventoryId().first()
        val userRole =
            when (inventoryRepository.getInventories(tag = BuildConfig.APPLICATION_TYPE)
                .firstOrNull {
                    // Inventories without a teacher role are skipped, so a matching id alone still
                    // ends in the PARENT fallback.
                    it.id == inventoryId && it.teacherRole != null
                }
                ?.teacherRole) {
                    "CoTeacher", "CoTeacherHidden" -> PortfolioUserInfo.UserRole.TEACHER
                    "Admin" -> PortfolioUserInfo.UserRole.TEACHER_ADMIN
                    else -> PortfolioUserInfo.UserRole.PARENT
                }
        return Result.Success.Value(
            PortfolioUserInfo(
                schoolId = schoolId,
                classId = classId,
                pupilId = pupilId,
                userRole = userRole,
            )
        )
    }
}
