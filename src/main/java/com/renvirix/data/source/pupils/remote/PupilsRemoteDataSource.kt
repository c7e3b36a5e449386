package com.renvirix.data.source.pupils.remote

import com.renvirix.data.entities.Pupil
import com.renvirix.data.facades.RemoteFacade
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * The backend's pupils.
 */
class PupilsRemoteDataSource(private val remoteFacade: RemoteFacade) {

    private val service = remoteFacade.create(PupilsService::class.java)

    suspend fun getPupil(pupilId: String) = remoteFacade.execute { service.getPupil(pupilId) }

    suspend fun getPupilsOfClass(classId: String) = remoteFacade.execute { service.getPupilsOfClass(classId) }

    interface PupilsService {
        @GET("api/Pupils/{pupilId}")
        suspend fun getPupil(@Path("pupilId") pupilId: String): Response<Pupil>

        @GET("api/SchoolClasses/{classId}/pupils")
        suspend fun getPupilsOfClass(@Path("classId") classId: String): Response<List<Pupil>>
    }
}
