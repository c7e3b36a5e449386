package com.renvirix.domain.common

import com.renvirix.data.enums.UserType
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result
import kotlinx.coroutines.flow.first

/**
 * The user's highest role in the current school; Empty when none is known for it.
 */
class GetOrganizationRoleUseCase(private val settingsRepository: SettingsRepository) :
    BaseUseCase<UserType, GetOrganizationRoleUseCase.Params>() {

    override suspend fun run(params: Params): Result<UserType> =
        settingsRepository.getOrganizationMaxRoles().first()[settingsRepository.getCurrentSchoolId().first()]
            ?.let { Result.Success.Value(it) } ?: Result.Success.Empty

    class Params
}
