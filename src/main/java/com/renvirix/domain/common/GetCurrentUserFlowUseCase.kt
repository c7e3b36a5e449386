/*
 * Exposes the stored user from settings as an unfiltered flow. Unlike the language flow, empty
 * users pass through.
 */
package com.renvirix.domain.common

import com.renvirix.data.entities.Users
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseFlowUseCase
import kotlinx.coroutines.flow.Flow

class GetCurrentUserFlowUseCase(
    private val settingsRepository: SettingsRepository
) : BaseFlowUseCase<Users, GetCurrentUserFlowUseCase.Params>() {

    class Params

    override fun execute(params: Params): Flow<Users> = settingsRepository.getUser()


}
