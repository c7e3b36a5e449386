/*
 * Hands video call lookups to MeetingVideoCallRemoteDataSource, turning the VideoConferenceType
 * into the string that the request path uses.
 */
package com.renvirix.data.source.meetings.videocall

import com.renvirix.presentation.model.meeting.VideoConferenceType

interface MeetingVideoCallRepository {
    suspend fun getVideoConferenceLink(id: String, pupilId: String, type: VideoConferenceType): String

    suspend fun getMeetingVideoCall(id: String): String

    suspend fun getRemainingFeatureUnits(schoolId: String, type: String): Int?
}

class RealMeetingVideoCallRepository(private val remote: MeetingVideoCallRemoteDataSource) :
    MeetingVideoCallRepository {

    /**
     * type.name, the enum constant's name, becomes a path segment, so renaming a constant changes
     * the requested URL. The arguments are also reordered for the remote call.
     */
    override suspend fun getVideoConferenceLink(id: String, pupilId: String, type: VideoConferenceType) =
        remote.getVideoConferenceLink(type.name, id, pupilId)

    override suspend fun getMeetingVideoCall(id: String) = remote.getMeetingVideoCall(id)

    override suspend fun getRemainingFeatureUnits(schoolId: String, type: String) = remote.getRemainingFeatureUnits(schoolId, type)
}
