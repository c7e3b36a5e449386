/*
 * Fetches the services a school has with one GET through remoteFacade; nothing is stored here.
 */
package com.renvirix.data.source.foxservices.remote

import com.renvirix.data.entities.FoxServices
import com.renvirix.data.facades.RemoteFacade
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * The services the backend offers a school.
 */
class FoxServicesRemoteDataSource(private val remoteFacade: RemoteFacade) {

    /**
     * Created once from FoxServicesService.
     */
    private val service = remoteFacade.create(FoxServicesService::class.java)

    suspend fun getServices(schoolId: String) = remoteFacade.execute { service.getServices(schoolId) }

    interface FoxServicesService {
        @GET("api/Schools/{schoolId}/services")
        suspend fun getServices(@Path("schoolId") schoolId: String): Response<List<FoxServices>>
    }
}
