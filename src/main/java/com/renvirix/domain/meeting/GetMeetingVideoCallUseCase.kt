package com.renvirix.domain.meeting

import com.renvirix.data.source.meetings.videocall.MeetingVideoCallRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result

/**
 * The link of a booked meeting slot's video room: its teacher opens the room, its parents join it.
 */
class GetMeetingVideoCallUseCase(
    private val meetingVideoCallRepository: MeetingVideoCallRepository
) : BaseUseCase<String, GetMeetingVideoCallUseCase.Params>() {

    override suspend fun run(params: Params): Result<String> =
        Result.Success.Value(meetingVideoCallRepository.getMeetingVideoCall(params.id))

    class Params(val id: String)
}
