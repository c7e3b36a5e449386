package com.renvirix.domain.common

import com.renvirix.data.enums.RoleType
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result
import kotlinx.coroutines.flow.first

/**
 * The chosen role, class and child, from the settings.
 */
class GetCurrentUserInfoUseCase(
    private val settingsRepository: SettingsRepository
) : BaseUseCase<GetCurrentUserInfoUseCase.UserInfo, Any>() {

    override suspend fun run(params: Any): Result<UserInfo> = Result.Success.Value(
        UserInfo(
            isParent = settingsRepository.getActiveRole().first() == RoleType.PARENT,
            schoolClassId = settingsRepository.getCurrentClassId().first(),
            pupilId = settingsRepository.getCurrentPupilId().first()
        )
    )

    data class UserInfo(val isParent: Boolean, val schoolClassId: String, val pupilId: String)
}
