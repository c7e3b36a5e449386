/*
 * Calls the api/SystemMessages endpoints through remoteFacade.execute. Besides fetching, it
 * writes: each fetched list is stored through the persistence facade under
 * SystemMessagesLocalDataSource.KIND, so later local reads return it.
 */
package com.renvirix.data.source.systemMessages.remote

import com.renvirix.data.entities.SystemMessages
import com.renvirix.data.facades.PersistenceFacade
import com.renvirix.data.facades.RemoteFacade
import com.renvirix.data.source.systemMessages.local.SystemMessagesLocalDataSource
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Fetches the user's system messages and stores them in place of the ones kept before.
 */
class SystemMessagesRemoteDataSource(
    private val persistenceFacade: PersistenceFacade,
    private val remoteFacade: RemoteFacade
) {
    private val service = remoteFacade.create(SystemMessagesService::class.java)

    /**
     * The list is stored with an empty scope, each message keyed by its id, and is then returned
     * as it was fetched.
     */
    suspend fun getSystemMessages() = remoteFacade.execute { service.getSystemMessages() }
        .also { persistenceFacade.replaceAll(SystemMessagesLocalDataSource.KIND, "", it) { message -> message.id } }

    /**
     * Marks the message only on the backend; RealSystemMessagesRepository removes the stored copy
     * afterwards.
     */
    suspend fun markSystemMessageAsRead(id: String) = remoteFacade.execute { service.markSystemMessageAsRead(id) }

    interface SystemMessagesService {
        @GET("api/SystemMessages")
        suspend fun getSystemMessages(): Response<List<SystemMessages>>

        @POST("api/SystemMessages/{id}/read")
        suspend fun markSystemMessageAsRead(@Path("id") id: String): Response<Unit>
    }
}
