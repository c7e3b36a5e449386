package com.renvirix.data.source.feed.remote

import com.renvirix.data.model.feed.ActivityFeedItems
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The pages of the activity feed (the first page is 0), newest first.
 */
interface ActivityFeedService {
    @GET("activity-feed/global?applicationType=TeamFox")
    suspend fun getItems(@Query("page") pageNumber: Int): Response<List<ActivityFeedItems>>

    @GET("activity-feed/organization/{organizationId}/class/{classId}?applicationType=TeamFox")
    suspend fun getTeacherItems(
        @Path("organizationId") organizationId: String,
        @Path("classId") classId: String,
        @Query("page") pageNumber: Int
    ): Response<List<ActivityFeedItems>>

    @GET("activity-feed/organization/{organizationId}/pupil/{pupilId}?applicationType=TeamFox")
    suspend fun getPupilItems(
        @Path("organizationId") organizationId: String,
        @Path("pupilId") pupilId: String,
        @Query("page") pageNumber: Int
    ): Response<List<ActivityFeedItems>>
}
