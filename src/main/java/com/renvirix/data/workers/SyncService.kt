package com.renvirix.data.workers

import com.google.gson.JsonObject
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * What the push-triggered workers fetch from the backend.
 */
interface SyncService {
    @GET("api/sync/messages/{messageId}")
    suspend fun getMessage(
        @Path("messageId") messageId: String,
        @Query("classId") classId: String?,
        @Query("pupilId") pupilId: String?
    ): Response<JsonObject>
}
