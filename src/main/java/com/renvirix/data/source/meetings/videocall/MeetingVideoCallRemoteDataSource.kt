/*
 * Gets video call links, and the count of feature units a school has left, from the backend. Each
 * method passes its call to remoteFacade.execute and returns one field of what that yields.
 */
package com.renvirix.data.source.meetings.videocall

import com.renvirix.data.facades.RemoteFacade
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

class MeetingVideoCallRemoteDataSource(private val remoteFacade: RemoteFacade) {

    private val service = remoteFacade.create(VideoCallService::class.java)

    /**
     * type goes into the path before the id; only the link string is returned.
     */
    suspend fun getVideoConferenceLink(type: String, id: String, pupilId: String) =
        remoteFacade.execute { service.getVideoConferenceLink(type, id, pupilId) }.link

    suspend fun getMeetingVideoCall(id: String) = remoteFacade.execute { service.getMeetingVideoCall(id) }.link

    /**
     * Returns the nullable remaining count of UnitsResponse as it is.
     */
    suspend fun getRemainingFeatureUnits(schoolId: String, type: String) =
        remoteFacade.execute { service.getRemainingFeatureUnits(schoolId, type) }.remaining

    class LinkResponse(val link: String)

    /** No remaining count when the school's feature has no limit. */
    class UnitsResponse(val remaining: Int?)

    interface VideoCallService {
        @GET("api/videoconference/{type}/{id}")
        suspend fun getVideoConferenceLink(
            @Path("type") type: String,
            @Path("id") id: String,
            @Query("pupilId") pupilId: String
        ): Response<LinkResponse>

        /**
         * Needs only the meeting id, unlike getVideoConferenceLink, which also takes a type and a
         * pupil.
         */
        @GET("api/meetings/{id}/videoCall")
        suspend fun getMeetingVideoCall(@Path("id") id: String): Response<LinkResponse>

        @GET("api/Schools/{schoolId}/featureUnits/{type}")
        suspend fun getRemainingFeatureUnits(@Path("schoolId") schoolId: String, @Path("type") type: String): Response<UnitsResponse>
    }
}
