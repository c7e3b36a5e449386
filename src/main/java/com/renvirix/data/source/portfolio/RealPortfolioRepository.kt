/*
 * Implements PortfolioRepository over a Retrofit interface created once from the remote facade;
 * each method sends one request inside remoteFacade.execute. Activation and moving pass their
 * values as string maps in the request body rather than in the URL.
 */
package com.renvirix.data.source.portfolio

import com.renvirix.data.entities.PortfolioStatusClass
import com.renvirix.data.facades.RemoteFacade
import com.renvirix.presentation.model.portfolio.PortfolioDriveItem
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The portfolios are read and changed at the backend; nothing of them is kept on the device.
 */
class RealPortfolioRepository(private val remoteFacade: RemoteFacade) : PortfolioRepository {

    private val service = remoteFacade.create(PortfolioService::class.java)

    /**
     * A null pupilId is left out of the query string, so only organizationId and classId are sent.
     */
    override suspend fun getPortfolioStatusClass(organizationId: String, classId: String, pupilId: String?) =
        remoteFacade.execute { service.getStatus(organizationId, classId, pupilId) }

    override suspend fun activatePortfolio(organizationId: String, classId: String) {
        // The body is a map with exactly the keys organizationId and classId.
        remoteFacade.execute { service.activate(mapOf("organizationId" to organizationId, "classId" to classId)) }
    }

    override suspend fun getItem(id: String) = remoteFacade.execute { service.getItem(id) }

    /**
     * Lists the children of the item whose id is folderId.
     */
    override suspend fun getFolderItems(folderId: String) = remoteFacade.execute { service.getChildren(folderId) }

    override suspend fun moveFile(fileId: String, folderId: String) {
        // The endpoint answers with the moved PortfolioDriveItem, but the block body drops it, so
        // moveFile returns Unit.
        remoteFacade.execute { service.move(fileId, mapOf("folderId" to folderId)) }
    }

    interface PortfolioService {
        @GET("api/Portfolios/status")
        suspend fun getStatus(
            @Query("organizationId") organizationId: String,
            @Query("classId") classId: String,
            @Query("pupilId") pupilId: String?
        ): Response<PortfolioStatusClass>

        @POST("api/Portfolios/activate")
        suspend fun activate(@Body body: Map<String, String>): Response<Unit>

        /**
         * getItem and getChildren share the items/{id} path; children only appends a segment.
         */
        @GET("api/Portfolios/items/{id}")
        suspend fun getItem(@Path("id") id: String): Response<PortfolioDriveItem>

        @GET("api/Portfolios/items/{id}/children")
        suspend fun getChildren(@Path("id") id: String): Response<List<PortfolioDriveItem>>

        @PUT("api/Portfolios/items/{id}/move")
        suspend fun move(@Path("id") id: String, @Body body: Map<String, String>): Response<PortfolioDriveItem>
    }
}
