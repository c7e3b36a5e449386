/*
 * Turns the settings flag that says whether translation permission is needed into a stream of
 * success results.
 */
package com.renvirix.domain.common

import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseFlowResultUseCase
import com.renvirix.domain.model.Result
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class IsTranslatePermissionNeededUseCase(private val settingsRepository: SettingsRepository) :
    BaseFlowResultUseCase<Boolean, IsTranslatePermissionNeededUseCase.Params>() {
    /**
     * Each emitted flag is wrapped as Success.Value, so this mapping itself never produces an
     * error or empty result.
     */
    override fun execute(params: Params): Flow<Result<Boolean>> =
        settingsRepository.isTranslationPermissionNeeded().map { Result.Success.Value(it) }

    class Params
}
