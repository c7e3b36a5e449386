/*
 * Removes the logo of whichever class the settings name as current when run starts; Params carries
 * nothing.
 */
package com.renvirix.domain.schoolclass

import com.renvirix.data.source.schoolclass.SchoolClassRepository
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result
import kotlinx.coroutines.flow.first

/**
 * Removes the current class's logo.
 */
class DeleteClassLogoUseCase(
    private val settingsRepository: SettingsRepository,
    private val schoolClassRepository: SchoolClassRepository
) : BaseUseCase<Unit, DeleteClassLogoUseCase.Params>() {

    override suspend fun run(params: Params): Result<Unit> {
        // first() takes the current class id once, at call time, so a later class switch does not
        // affect this call.
        schoolClassRepository.deleteClassLogo(settingsRepository.getCurrentClassId().first())
        return Result.Success.Empty
    }

    class Params
}
