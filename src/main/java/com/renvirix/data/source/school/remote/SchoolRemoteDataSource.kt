/*
 * Gets one school by id, or searches a sign-on provider's schools by text, over a Retrofit
 * interface created once from the remote facade.
 */
package com.renvirix.data.source.school.remote

import com.renvirix.data.entities.Schools
import com.renvirix.data.facades.RemoteFacade
import com.renvirix.data.model.sso.SsoSchool
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The backend's schools, and the schools that sign in through a single sign-on provider.
 */
class SchoolRemoteDataSource(private val remoteFacade: RemoteFacade) {

    private val service = remoteFacade.create(SchoolService::class.java)

    suspend fun getSchool(schoolId: String) = remoteFacade.execute { service.getSchool(schoolId) }

    /**
     * provider fills a path segment, so one method serves each provider; RealSchoolRepository
     * passes univention or untis. searchText goes out as the search query parameter.
     */
    suspend fun findSsoSchools(provider: String, searchText: String) =
        remoteFacade.execute { service.findSsoSchools(provider, searchText) }

    interface SchoolService {
        @GET("api/Schools/{schoolId}")
        suspend fun getSchool(@Path("schoolId") schoolId: String): Response<Schools>

        @GET("api/Sso/{provider}/schools")
        suspend fun findSsoSchools(@Path("provider") provider: String, @Query("search") searchText: String): Response<List<SsoSchool>>
    }
}
