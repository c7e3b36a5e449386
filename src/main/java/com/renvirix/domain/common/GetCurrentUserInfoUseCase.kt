/*
 * Reads the role, class and pupil from settings and returns them as one UserInfo.
 */
package com.renvirix.domain.common

import com.renvirix.data.enums.RoleType
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result
import kotlinx.coroutines.flow.first

/**
 * The signed-in user's current role, class and child ("" when none is chosen).
 */
class GetCurrentUserInfoUseCase(
    private val settingsRepository: SettingsRepository
) : BaseUseCase<GetCurrentUserInfoUseCase.UserInfo, Any>() {

    /**
     * first() takes the current value of each settings stream and stops. The three reads run one
     * after another, so a settings change between them can mix old and new values. isParent is
     * true only for RoleType.PARENT.
     */
    override suspend fun run(params: Any): Result<UserInfo> = Result.Success.Value(
        UserInfo(
            settingsRepository.activeRole.first() == RoleType.PARENT,
            settingsRepository.currentClassId.first(),
            settingsRepository.currentPupilId.first()
        )
    )

    data class UserInfo(val isParent: Boolean, val schoolClassId: String, val pupilId: String)
}
