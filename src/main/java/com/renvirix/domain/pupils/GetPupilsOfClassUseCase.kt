/*
 * Reads the current class id from settings and returns that class's pupils from PupilsRepository
 * as a success value. Params carries nothing, so the class always comes from settings.
 */
package com.renvirix.domain.pupils

import com.renvirix.data.entities.Pupil
import com.renvirix.data.source.pupils.PupilsRepository
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result
import kotlinx.coroutines.flow.first

/**
 * The pupils of the chosen class.
 */
class GetPupilsOfClassUseCase(
    private val settingsRepository: SettingsRepository,
    private val pupilsRepository: PupilsRepository
) : BaseUseCase<List<Pupil>, GetPupilsOfClassUseCase.Params>() {

    override suspend fun run(params: Params): Result<List<Pupil>> =
        Result.Success.Value(pupilsRepository.getPupilsOfClass(settingsRepository.getCurrentClassId().first()))

    class Params
}
