/*
 * Marks a one-time hint as shown in the settings repository, so later reads of that hint report it
 * as already shown; success carries no value.
 */
package com.renvirix.domain.hint

import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result
import com.renvirix.settings.Hint

/**
 * @param hint подсказка которую нужно показать только 1 раз
 * @return Result.Success.Empty
 **/
class SetIsHintShownUseCase constructor(
    private val settingsRepository: SettingsRepository
) : BaseUseCase<Unit, SetIsHintShownUseCase.Params>() {

    override suspend fun run(params: Params): Result<Unit> {
        settingsRepository.setHintShown(params.hint)
        // Success is returned only after the suspending setHintShown call has finished.
        return Result.Success.Empty
    }

    class Params constructor(
        val hint: Hint
    )
}
