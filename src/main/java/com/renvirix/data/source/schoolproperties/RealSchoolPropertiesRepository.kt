/*
 * Keeps the backend's prohibited module entries in the local store and serves them through cached.
 * Checks whether a school's feature is enabled by asking the backend on every call. Both calls
 * share one Retrofit service built when the repository is created.
 */
package com.renvirix.data.source.schoolproperties

import com.renvirix.data.facades.PersistenceFacade
import com.renvirix.data.facades.RemoteFacade
import com.renvirix.data.model.schoolproperties.SchoolProperties
import com.renvirix.data.source.cached
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * Reads the prohibited modules from the backend when asked to sync or when none are stored, and
 * stores them.
 */
class RealSchoolPropertiesRepository(
    private val remoteFacade: RemoteFacade,
    private val persistenceFacade: PersistenceFacade
) : SchoolPropertiesRepository {

    private val service = remoteFacade.create(SchoolPropertiesService::class.java)

    /**
     * An empty stored list becomes null, so it counts as nothing stored and leads to a fetch.
     */
    override suspend fun getProhibitedProperties(withSync: Boolean): List<SchoolProperties> =
        cached(withSync, { persistenceFacade.getAll(KIND, SchoolProperties::class.java).ifEmpty { null } }) {
            // The fetched list is stored under an empty scope. Each entry is keyed by schoolId
            // followed directly by moduleKey, with no separator, e.g. "s1" and "chat" give
            // "s1chat".
            remoteFacade.execute { service.getProhibitedProperties() }
                .also { persistenceFacade.replaceAll(KIND, "", it) { property -> property.schoolId + property.moduleKey } }
        }

    /**
     * Not cached: every call goes to the backend and returns the isEnabled field of the body.
     */
    override suspend fun isFeatureEnabled(schoolId: String) =
        remoteFacade.execute { service.getFeatureEnabled(schoolId) }.isEnabled

    class FeatureEnabled(val isEnabled: Boolean = false)

    interface SchoolPropertiesService {
        @GET("api/SchoolProperties/prohibited")
        suspend fun getProhibitedProperties(): Response<List<SchoolProperties>>

        @GET("api/Schools/{schoolId}/featureEnabled")
        suspend fun getFeatureEnabled(@Path("schoolId") schoolId: String): Response<FeatureEnabled>
    }

    private companion object {
        const val KIND = "schoolProperties"
    }
}
