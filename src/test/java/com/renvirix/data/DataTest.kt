/*
 * Tests use cases taken from Koin against the test backend. They cover inventory loading with and
 * without sync, and how backend refusals surface as Result.Failure.MobileServiceError codes.
 */
package com.renvirix.data

import com.renvirix.AppTest
import com.renvirix.domain.inventory.GetInventoriesUseCase
import com.renvirix.domain.model.Result
import com.renvirix.domain.schoolinfo.GetSchoolInfoUseCase
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class DataTest : AppTest() {

    /**
     * The cast to Result.Success makes any failure result throw ClassCastException and fail the
     * test.
     */
    private suspend fun inventoryIds(withSync: Boolean) =
        (koin<GetInventoriesUseCase>()(GetInventoriesUseCase.Params(withSync)) as Result.Success).value.map { it.id }

    @Test
    fun aUseCaseFromKoinReturnsTheSignedInUsersDataFromTheBackend() = runBlocking {
        login()

        assertEquals(listOf("holder-1", "school-2", "class-3", "school-3", "placeHolderschool-3", "school-1", "class-1", "class-2", "pupil-2"), inventoryIds(withSync = true))
    }

    private suspend fun schoolInfoError(schoolId: String) = (koin<GetSchoolInfoUseCase>()(
        GetSchoolInfoUseCase.Params(schoolId, true)
    ) as Result.Failure.MobileServiceError).errorCode

    @Test
    fun refusalsComeBackAsMobileServiceErrors() = runBlocking {
        // Before any login the request is refused with 401.
        assertEquals(401, schoolInfoError("school-1"))
        login("parent@example.com")
        // Once the parent is signed in, school-2 is refused with 403 and school-9 with 404.
        assertEquals(403, schoolInfoError("school-2"))
        assertEquals(404, schoolInfoError("school-9"))
    }

    @Test
    fun unsyncedLoadReadsTheLocalCopy() = runBlocking {
        login()
        val synced = inventoryIds(withSync = true)

        assertEquals(synced, inventoryIds(withSync = false))
        // Only the synced load sent GET api/Inventories, so the unsynced load read the local copy.
        assertEquals(1, synchronized(backend) { backend.requests.count { it == "GET api/Inventories" } })
    }
}
