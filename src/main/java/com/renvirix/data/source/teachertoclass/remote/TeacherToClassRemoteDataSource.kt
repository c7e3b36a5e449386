/*
 * Maps teacher and principal requests to Retrofit endpoints and runs each through
 * remoteFacade.execute. A class's teachers are read with GET and saved with POST on
 * api/SchoolClasses/{classId}/teachers. A school's principals are read from
 * api/Schools/{schoolId}/principals.
 */
package com.renvirix.data.source.teachertoclass.remote

import com.renvirix.data.entities.Principals
import com.renvirix.data.entities.TeacherToClasses
import com.renvirix.data.facades.RemoteFacade
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * The backend's teachers of a class and principals of a school.
 */
class TeacherToClassRemoteDataSource(private val remoteFacade: RemoteFacade) {

    /**
     * Built once per instance through remoteFacade.create and reused by every call.
     */
    private val service = remoteFacade.create(TeacherToClassService::class.java)

    suspend fun getTeachers(classId: String) = remoteFacade.execute { service.getTeachers(classId) }

    /**
     * POSTs the entry to its class. The response is typed as the saved TeacherToClasses, which
     * RealTeacherToClassRepository stores locally.
     */
    suspend fun saveTeacher(classId: String, teacher: TeacherToClasses) =
        remoteFacade.execute { service.saveTeacher(classId, teacher) }

    suspend fun getPrincipals(schoolId: String) = remoteFacade.execute { service.getPrincipals(schoolId) }

    interface TeacherToClassService {
        @GET("api/SchoolClasses/{classId}/teachers")
        suspend fun getTeachers(@Path("classId") classId: String): Response<List<TeacherToClasses>>

        @POST("api/SchoolClasses/{classId}/teachers")
        suspend fun saveTeacher(@Path("classId") classId: String, @Body teacher: TeacherToClasses): Response<TeacherToClasses>

        @GET("api/Schools/{schoolId}/principals")
        suspend fun getPrincipals(@Path("schoolId") schoolId: String): Response<List<Principals>>
    }
}
