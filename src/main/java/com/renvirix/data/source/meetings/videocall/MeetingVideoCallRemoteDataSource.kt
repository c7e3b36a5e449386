package com.renvirix.data.source.meetings.videocall

import com.renvirix.data.facades.RemoteFacade
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

class MeetingVideoCallRemoteDataSource(private val remoteFacade: RemoteFacade) {

    private val service = remoteFacade.create(VideoCallService::class.java)

    suspend fun getVideoConferenceLink(type: String, id: String, pupilId: String) =
        remoteFacade.execute { service.getVideoConferenceLink(type, id, pupilId) }.link

    class LinkResponse(val link: String)

    interface VideoCallService {
        @GET("api/videoconference/{type}/{id}")
        suspend fun getVideoConferenceLink(
            @Path("type") type: String,
            @Path("id") id: String,
            @Query("pupilId") pupilId: String
        ): Response<LinkResponse>
    }
}
