package com.renvirix.domain.hint

import com.renvirix.data.enums.RoleType
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result
import kotlinx.coroutines.flow.first

/**
 * Подсказку приватного режима показываем, если флаг needShowHintPrivateMode установлен
 * и активная роль - не родитель. Если показываем - сообщаем об этом настройкам.
 * @return Result<Boolean> - needShow
 **/
class GetNeedShowPrivateModeHintUseCase constructor(
    private val settingsRepository: SettingsRepository
) : BaseUseCase<Boolean, GetNeedShowPrivateModeHintUseCase.Params>() {

    override suspend fun run(params: Params): Result<Boolean> {
        var needShow = false
        // The role is read only when the flag is set. With the flag off, the result is false
        // whatever the role.
        if (settingsRepository.getNeedShowHintPrivateMode().first()) {
            needShow = settingsRepository.getActiveRole().first() != RoleType.PARENT
        }
        // Settings are told only when the hint will really be shown.
        if (needShow) {
            settingsRepository.setNeedShowHintPrivateMode()
        }
        return Result.Success.Value(needShow)
    }

    class Params
}
