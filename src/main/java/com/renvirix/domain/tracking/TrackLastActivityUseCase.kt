/*
 * Stores the given name as the last activity name in settings and returns an empty success, doing
 * no other work.
 */
package com.renvirix.domain.tracking

import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result

class TrackLastActivityUseCase(
    private val settingsRepository: SettingsRepository
) : BaseUseCase<Any?, TrackLastActivityUseCase.Params>() {

    override suspend fun run(params: Params): Result<*> {
        settingsRepository.setLastActivityName(params.name)
        return Result.Success.Empty
    }

    data class Params(
        val name: String
    )
}
