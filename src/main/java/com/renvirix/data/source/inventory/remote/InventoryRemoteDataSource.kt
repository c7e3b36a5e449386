/*
 * Wraps four GET requests for the signed-in user's inventory. Each hands its call to
 * remoteFacade.execute and returns what that yields, with no caching here.
 */
package com.renvirix.data.source.inventory.remote

import com.renvirix.data.entities.Inventory
import com.renvirix.data.facades.RemoteFacade
import com.renvirix.data.model.inventory.UserRolesForSchool
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The backend's inventory of the signed-in user.
 */
class InventoryRemoteDataSource(private val remoteFacade: RemoteFacade) {

    private val service = remoteFacade.create(InventoryService::class.java)

    /**
     * tag is sent as the applicationType query parameter of the list request.
     */
    suspend fun getInventories(tag: String) = remoteFacade.execute { service.getInventories(tag) }

    suspend fun getInventory(id: String) = remoteFacade.execute { service.getInventory(id) }

    suspend fun getInventoryBySchoolId(schoolId: String) = remoteFacade.execute { service.getInventoryBySchoolId(schoolId) }

    suspend fun getRolesBySchoolId(schoolId: String) = remoteFacade.execute { service.getRolesBySchoolId(schoolId) }

    interface InventoryService {
        @GET("api/Inventories")
        suspend fun getInventories(@Query("applicationType") tag: String): Response<List<Inventory>>

        @GET("api/Inventories/{id}")
        suspend fun getInventory(@Path("id") id: String): Response<Inventory>

        /**
         * RealInventoryRepository uses this one list both for a school's entries and to pick the
         * school's own entry.
         */
        @GET("api/Inventories/school/{schoolId}")
        suspend fun getInventoryBySchoolId(@Path("schoolId") schoolId: String): Response<List<Inventory>>

        /**
         * Roles come back as one UserRolesForSchool object per school.
         */
        @GET("api/Inventories/school/{schoolId}/roles")
        suspend fun getRolesBySchoolId(@Path("schoolId") schoolId: String): Response<UserRolesForSchool>
    }
}
