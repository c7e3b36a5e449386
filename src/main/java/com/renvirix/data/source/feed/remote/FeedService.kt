/*
 * Declares the Retrofit endpoints for the activity feed at three scopes: global, class and pupil.
 * Each scope gets an unseen-marker read, a clear call and a paged item list. Every path carries
 * the same fixed applicationType query value, and scoped calls put the organization id and the
 * class or pupil id into the path. Results come wrapped in Response, so an HTTP error status does
 * not throw, and callers must check the status and body themselves.
 */
package com.renvirix.data.source.feed.remote

import com.renvirix.data.model.feed.FeedLastVisibleItem
import com.renvirix.data.model.feed.ActivityFeedItems
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface FeedService {
    @GET("activity-feed-unseen/global?applicationType=TeamFox")
    suspend fun getUnseenGlobalFeed(): Response<FeedLastVisibleItem>

    @GET("activity-feed-unseen/organization/{schoolId}/pupil/{pupilId}?applicationType=TeamFox")
    suspend fun getUnseenPupilFeed(
        @Path("schoolId") schoolId: String,
        @Path("pupilId") pupilId: String
    ): Response<FeedLastVisibleItem>

    @GET("activity-feed-unseen/organization/{schoolId}/class/{classId}?applicationType=TeamFox")
    suspend fun getUnseenClassFeed(
        @Path("schoolId") schoolId: String,
        @Path("classId") classId: String
    ): Response<FeedLastVisibleItem>

    /**
     * The clear calls send no body and return Response<Unit>, so only the status code tells
     * whether the clear succeeded.
     */
    @POST("activity-feed-unseen/global/clear?applicationType=TeamFox")
    suspend fun saveSeenGlobalFeed(): Response<Unit>

    @POST("activity-feed-unseen/organization/{schoolId}/class/{classId}/clear?applicationType=TeamFox")
    suspend fun saveSeenClassFeed(
        @Path("schoolId") schoolId: String,
        @Path("classId") classId: String
    ): Response<Unit>

    @POST("activity-feed-unseen/organization/{schoolId}/pupil/{pupilId}/clear?applicationType=TeamFox")
    suspend fun saveSeenPupilFeed(
        @Path("schoolId") schoolId: String,
        @Path("pupilId") pupilId: String
    ): Response<Unit>

    /**
     * The pages of the activity feed (the first page is 0), newest first.
     */
    @GET("activity-feed/global?applicationType=TeamFox")
    suspend fun getItems(@Query("page") pageNumber: Int): Response<List<ActivityFeedItems>>

    /**
     * Unlike the local source, these ids are non-null, so a caller holding nullable ids must
     * resolve them first. Retrofit appends the page after the fixed query, giving for example
     * ...?applicationType=...&page=2.
     */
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
