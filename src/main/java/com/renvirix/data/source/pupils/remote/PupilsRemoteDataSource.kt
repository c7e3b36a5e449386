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

    interface PupilsService {
        @GET("api/Pupils/{pupilId}")
        suspend fun getPupil(@Path("pupilId") pupilId: String): Response<Pupil>
    }
}
