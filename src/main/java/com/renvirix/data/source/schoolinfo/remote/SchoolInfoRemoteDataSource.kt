/*
 * Fetches one school's news list from GET api/Schools/{schoolId}/info through
 * remoteFacade.execute. It stores nothing itself; RealSchoolInfoRepository writes the result to
 * the local source.
 */
package com.renvirix.data.source.schoolinfo.remote

import com.renvirix.data.facades.RemoteFacade
import com.renvirix.data.model.schoolinfo.SchoolInfo
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * The backend's news of a school.
 */
class SchoolInfoRemoteDataSource(private val remoteFacade: RemoteFacade) {

    /**
     * Built once per instance through remoteFacade.create and reused by every call.
     */
    private val service = remoteFacade.create(SchoolInfoService::class.java)

    suspend fun getSchoolInfoList(schoolId: String) = remoteFacade.execute { service.getSchoolInfoList(schoolId) }

    interface SchoolInfoService {
        @GET("api/Schools/{schoolId}/info")
        suspend fun getSchoolInfoList(@Path("schoolId") schoolId: String): Response<List<SchoolInfo>>
    }
}
