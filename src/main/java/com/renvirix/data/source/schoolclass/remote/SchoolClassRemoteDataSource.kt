package com.renvirix.data.source.schoolclass.remote

import com.renvirix.data.entities.SchoolClasses
import com.renvirix.data.facades.RemoteFacade
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * The backend's school classes.
 */
class SchoolClassRemoteDataSource(private val remoteFacade: RemoteFacade) {

    private val service = remoteFacade.create(SchoolClassService::class.java)

    suspend fun getSchoolClass(classId: String) = remoteFacade.execute { service.getSchoolClass(classId) }

    interface SchoolClassService {
        @GET("api/SchoolClasses/{classId}")
        suspend fun getSchoolClass(@Path("classId") classId: String): Response<SchoolClasses>
    }
}
