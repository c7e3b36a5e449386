/*
 * Passes the active role flow from settings straight through. Params is a singleton object because
 * the use case takes no input.
 */
package com.renvirix.domain.common

import com.renvirix.data.enums.RoleType
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseFlowUseCase
import kotlinx.coroutines.flow.Flow

class GetActiveRoleUseCase(
    private val settingsRepository: SettingsRepository
) : BaseFlowUseCase<RoleType, GetActiveRoleUseCase.Params>() {

    object Params

    override fun execute(params: Params): Flow<RoleType> =
        settingsRepository.getActiveRole()

}
