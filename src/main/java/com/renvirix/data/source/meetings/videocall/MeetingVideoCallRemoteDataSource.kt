package com.renvirix.data.source.meetings.videocall

import com.renvirix.data.facades.RemoteFacade
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path

class MeetingVideoCallRemoteDataSource(private val remoteFacade: RemoteFacade) {

    private val service = remoteFacade.create(MeetingVideoCallService::class.java)

    suspend fun getMeetingVideoCall(meetingId: String): String =
        remoteFacade.execute { service.getVideoCall(meetingId) }.link

    class VideoCall(val link: String)

    interface MeetingVideoCallService {
        @GET("api/Meetings/{id}/videoCall")
        suspend fun getVideoCall(@Path("id") id: String): Response<VideoCall>
    }
}
