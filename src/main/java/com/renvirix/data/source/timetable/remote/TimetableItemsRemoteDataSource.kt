/*
 * Fetches a school's timetable items for a role through the remote facade. It then hands the same
 * list to the persistence facade to replace what is stored under the local source's kind and
 * parent key. The fetched list is returned once storing has finished, so readers of the local
 * source see the same data afterwards.
 */
package com.renvirix.data.source.timetable.remote

import com.renvirix.data.facades.PersistenceFacade
import com.renvirix.data.facades.RemoteFacade
import com.renvirix.data.source.timetable.local.TimetableItemsLocalDataSource
import com.renvirix.presentation.model.timetable.ChooseTimetablesItem
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Fetches a school's timetables for a role and stores them in place of the ones kept before.
 */
class TimetableItemsRemoteDataSource(
    private val remoteFacade: RemoteFacade,
    private val persistenceFacade: PersistenceFacade
) {
    private val service = remoteFacade.create(TimetableService::class.java)

    suspend fun getTimetables(schoolId: String, role: ChooseTimetablesItem.RoleType) =
        remoteFacade.execute { service.getTimetables(schoolId, role.name) }.also {
            // This runs only after execute returns normally, so a thrown error leaves the stored
            // items untouched. Items are keyed by their id, and the parent key comes from the
            // local source so both sides use the same key.
            persistenceFacade.replaceAll(TimetableItemsLocalDataSource.KIND, TimetableItemsLocalDataSource.parent(schoolId, role), it) { item -> item.id }
        }

    /**
     * The role goes into the query as its enum name, and the school id fills the path segment.
     */
    interface TimetableService {
        @GET("api/Schools/{schoolId}/timetables")
        suspend fun getTimetables(@Path("schoolId") schoolId: String, @Query("role") role: String): Response<List<ChooseTimetablesItem>>
    }
}
