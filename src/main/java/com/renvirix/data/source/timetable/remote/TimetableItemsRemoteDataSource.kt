package com.renvirix.data.source.timetable.remote

import com.renvirix.data.entities.TimetableItems
import com.renvirix.data.facades.PersistenceFacade
import com.renvirix.data.facades.RemoteFacade
import com.renvirix.data.source.timetable.local.TimetableItemsLocalDataSource
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * Fetches the timetables of a school and stores them for the local source.
 */
class TimetableItemsRemoteDataSource(
    private val remoteFacade: RemoteFacade,
    private val persistenceFacade: PersistenceFacade
) {
    private val service = remoteFacade.create(TimetableService::class.java)

    suspend fun getTimetableItems(schoolId: String): List<TimetableItems> =
        remoteFacade.execute { service.getTimetableItems(schoolId) }.also {
            persistenceFacade.replaceAll(TimetableItemsLocalDataSource.KIND, schoolId, it) { item -> item.id }
        }

    interface TimetableService {
        @GET("api/Schools/{schoolId}/timetables")
        suspend fun getTimetableItems(@Path("schoolId") schoolId: String): Response<List<TimetableItems>>
    }
}
