package com.renvirix.data.source.meetings.videocall

interface MeetingVideoCallRepository {
    /**
     * The link of the video call of a meeting.
     */
    suspend fun getMeetingVideoCall(meetingId: String): String
}

class RealMeetingVideoCallRepository(private val remote: MeetingVideoCallRemoteDataSource) :
    MeetingVideoCallRepository {

    override suspend fun getMeetingVideoCall(meetingId: String) = remote.getMeetingVideoCall(meetingId)
}
