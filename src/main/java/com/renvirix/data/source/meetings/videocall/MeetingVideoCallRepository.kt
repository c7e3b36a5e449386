package com.renvirix.data.source.meetings.videocall

import com.renvirix.presentation.model.meeting.VideoConferenceType

interface MeetingVideoCallRepository {
    suspend fun getVideoConferenceLink(id: String, pupilId: String, type: VideoConferenceType): String
}

class RealMeetingVideoCallRepository(private val remote: MeetingVideoCallRemoteDataSource) :
    MeetingVideoCallRepository {

    override suspend fun getVideoConferenceLink(id: String, pupilId: String, type: VideoConferenceType) =
        remote.getVideoConferenceLink(type.name, id, pupilId)
}
