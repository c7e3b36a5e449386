package com.renvirix.domain.messages

import com.renvirix.data.source.meetings.videocall.MeetingVideoCallRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result
import com.renvirix.presentation.model.meeting.VideoConferenceType

/**
 * The link of the video room of a conference, for the child the user takes part for.
 */
class GetVideoConferenceLinkUseCase(
    private val meetingVideoCallRepository: MeetingVideoCallRepository
) : BaseUseCase<String, GetVideoConferenceLinkUseCase.Params>() {

    override suspend fun run(params: Params): Result<String> =
        Result.Success.Value(meetingVideoCallRepository.getVideoConferenceLink(params.id, params.pupilId, params.type))

    data class Params(val id: String, val pupilId: String, val type: VideoConferenceType)
}
