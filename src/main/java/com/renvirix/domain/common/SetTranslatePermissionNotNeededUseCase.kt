/*
 * Marks in settings that translation permission is not needed; it takes no input, so Params is
 * empty, and it returns an empty success.
 */
package com.renvirix.domain.common

import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result

class SetTranslatePermissionNotNeededUseCase(
    private val settingsRepository: SettingsRepository,
) : BaseUseCase<Unit, SetTranslatePermissionNotNeededUseCase.Params>() {
    override suspend fun run(params: Params): Result<Unit> {
        settingsRepository.setTranslationPermissionNotNeeded()
        return Result.Success.Empty
    }

    class Params
}
