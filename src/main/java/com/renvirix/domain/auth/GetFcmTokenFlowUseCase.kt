/*
 * Exposes the FCM token held by the settings repository as a flow, passing the repository's flow
 * through unchanged; its Params class carries no data.
 */
package com.renvirix.domain.auth

import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseFlowUseCase
import kotlinx.coroutines.flow.Flow

class GetFcmTokenFlowUseCase(
    private val settingsRepository: SettingsRepository,
) : BaseFlowUseCase<String, GetFcmTokenFlowUseCase.Params>() {

    override fun execute(params: Params): Flow<String> = settingsRepository.getFCMToken()

    class Params
}
