/*
 * Reads once from settings whether the tutorial still needs to be shown.
 */
package com.renvirix.domain.common

import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result
import kotlinx.coroutines.flow.first

class IsNeededShowTutorialUseCase(private val settingsRepository: SettingsRepository) :
    BaseUseCase<Boolean, IsNeededShowTutorialUseCase.Params>() {

    /**
     * first() takes the stored flag and stops collecting, so the result is always a Value and
     * never Empty.
     */
    override suspend fun run(params: Params): Result<Boolean> =
        Result.Success.Value(settingsRepository.getNeedShowTutorial().first())

    class Params
}
