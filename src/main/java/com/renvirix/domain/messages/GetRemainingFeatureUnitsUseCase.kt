package com.renvirix.domain.messages

import com.renvirix.data.source.meetings.videocall.MeetingVideoCallRepository
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result
import com.renvirix.presentation.model.messages.FeatureUnitsType
import kotlinx.coroutines.flow.first

/**
 * The units of a feature the current school has left (e.g. video call minutes); Empty when the
 * school's feature has no limit.
 */
class GetRemainingFeatureUnitsUseCase(
    private val meetingVideoCallRepository: MeetingVideoCallRepository,
    private val settingsRepository: SettingsRepository
) : BaseUseCase<Int, GetRemainingFeatureUnitsUseCase.Params>() {

    override suspend fun run(params: Params): Result<Int> =
        meetingVideoCallRepository.getRemainingFeatureUnits(settingsRepository.getCurrentSchoolId().first(), params.type.value)
            ?.let { Result.Success.Value(it) } ?: Result.Success.Empty

    class Params(val type: FeatureUnitsType)
}
