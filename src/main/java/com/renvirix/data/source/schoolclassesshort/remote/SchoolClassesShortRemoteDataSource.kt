package com.renvirix.data.source.schoolclassesshort.remote

import com.renvirix.data.entities.SchoolClassesShort
import com.renvirix.data.facades.PersistenceFacade
import com.renvirix.data.facades.RemoteFacade
import com.renvirix.data.source.schoolclassesshort.local.SchoolClassesShortLocalDataSource
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * Fetches the classes of a school and stores them for the local source.
 */
class SchoolClassesShortRemoteDataSource(
    private val persistenceFacade: PersistenceFacade,
    private val remoteFacade: RemoteFacade
) {
    private val service = remoteFacade.create(SchoolClassesShortService::class.java)

    suspend fun getSchoolClassesShort(schoolId: String): List<SchoolClassesShort> =
        remoteFacade.execute { service.getSchoolClassesShort(schoolId) }.also {
            persistenceFacade.replaceAll(SchoolClassesShortLocalDataSource.KIND, schoolId, it) { item -> item.id }
        }

    interface SchoolClassesShortService {
        @GET("api/Schools/{schoolId}/classesShort")
        suspend fun getSchoolClassesShort(@Path("schoolId") schoolId: String): Response<List<SchoolClassesShort>>
    }
}
