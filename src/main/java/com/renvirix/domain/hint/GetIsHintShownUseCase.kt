package com.renvirix.domain.hint

import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseFlowUseCase
import com.renvirix.settings.Hint
import kotlinx.coroutines.flow.Flow

/**
 * @param hint подсказка которую нужно показать только 1 раз
 * @return Flow<Boolean> - показывали - true, нет - false
 **/
class GetIsHintShownUseCase constructor(
    private val settingsRepository: SettingsRepository
) : BaseFlowUseCase<Boolean, GetIsHintShownUseCase.Params>() {

    override fun execute(params: Params): Flow<Boolean> {
        // The repository flow is returned as is, with no filtering or deduplication added here.
        return settingsRepository.isHintShown(params.hint)
    }

    class Params constructor(
        val hint: Hint
    )
}
