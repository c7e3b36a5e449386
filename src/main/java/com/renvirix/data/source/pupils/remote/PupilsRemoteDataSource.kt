/*
 * Reads pupils from the backend over a Retrofit interface created once from the remote facade: one
 * by id, those of a class, or the list that a given token's session sees.
 */
package com.renvirix.data.source.pupils.remote

import com.renvirix.data.entities.Pupil
import com.renvirix.data.facades.RemoteFacade
import retrofit2.Response
import com.renvirix.data.facades.AUTH_HEADER
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The backend's pupils.
 */
class PupilsRemoteDataSource(private val remoteFacade: RemoteFacade) {

    private val service = remoteFacade.create(PupilsService::class.java)

    suspend fun getPupil(pupilId: String) = remoteFacade.execute { service.getPupil(pupilId) }

    suspend fun getPupilsOfClass(classId: String) = remoteFacade.execute { service.getPupilsOfClass(classId) }

    /**
     * token goes out as the AUTH_HEADER value exactly as passed, and a null classId drops the
     * classId query parameter.
     */
    suspend fun getPupils(classId: String?, token: String) = remoteFacade.execute { service.getPupils(classId, token) }

    interface PupilsService {
        @GET("api/Pupils/{pupilId}")
        suspend fun getPupil(@Path("pupilId") pupilId: String): Response<Pupil>

        /**
         * Class pupils use the SchoolClasses path, not the Pupils one.
         */
        @GET("api/SchoolClasses/{classId}/pupils")
        suspend fun getPupilsOfClass(@Path("classId") classId: String): Response<List<Pupil>>

        /** With the session of the given token rather than the active role's. */
        @GET("api/Pupils")
        suspend fun getPupils(@Query("classId") classId: String?, @Header(AUTH_HEADER) token: String): Response<List<Pupil>>
    }
}
