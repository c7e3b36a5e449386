/*
 * Maps each value from the settings repository's active-role Flow to true for RoleType.PARENT and
 * false for any other role.
 */
package com.renvirix.domain.common

import com.renvirix.data.enums.RoleType
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseFlowUseCase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Emits again on every active-role change.
 */
class IsParentRoleFlowUseCase(private val settingsRepository: SettingsRepository) :
    BaseFlowUseCase<Boolean, IsParentRoleFlowUseCase.Params>() {

    override fun execute(params: Params): Flow<Boolean> =
        settingsRepository.getActiveRole().map { it == RoleType.PARENT }

    /**
     * Holds no data; callers pass a new empty instance.
     */
    class Params
}
