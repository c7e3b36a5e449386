/*
 * Clears the selected class and pupil by writing empty ids to settings, class first and then
 * pupil.
 */
package com.renvirix.domain.common

import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result

class ResetCurrentClassAndPupilUseCase(private val repository: SettingsRepository) :
    BaseUseCase<Unit, ResetCurrentClassAndPupilUseCase.Params>() {
    override suspend fun run(params: Params): Result<Unit> {
        repository.setCurrentClassId("")
        repository.setCurrentPupilId("")
        // There is no value to return, so completion is signalled with an empty success.
        return Result.Success.Empty
    }

    class Params
}
