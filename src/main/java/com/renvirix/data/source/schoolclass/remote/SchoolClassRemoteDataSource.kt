/*
 * Maps each school-class operation to a Retrofit endpoint under api/SchoolClasses/{classId} and
 * runs it through remoteFacade.execute. The service is built once from the nested interface, and
 * every call reuses it. For a logo upload, the file is wrapped as one multipart part. Every
 * endpoint is declared to answer with a SchoolClasses body, and that includes the logo upload and
 * the logo deletion.
 */
package com.renvirix.data.source.schoolclass.remote

import com.renvirix.data.entities.SchoolClasses
import com.renvirix.data.facades.RemoteFacade
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import java.io.File

/**
 * The backend's school classes.
 */
class SchoolClassRemoteDataSource(private val remoteFacade: RemoteFacade) {

    /**
     * Created once, when this source is constructed, through remoteFacade.create.
     */
    private val service = remoteFacade.create(SchoolClassService::class.java)

    suspend fun getSchoolClass(classId: String) = remoteFacade.execute { service.getSchoolClass(classId) }

    /**
     * The path takes the id carried by the class itself, so the path and the body always name the
     * same class.
     */
    suspend fun updateSchoolClass(schoolClass: SchoolClasses) =
        remoteFacade.execute { service.updateSchoolClass(schoolClass.id, schoolClass) }

    suspend fun uploadClassLogo(classId: String, file: File) = remoteFacade.execute {
        service.uploadClassLogo(classId, MultipartBody.Part.createFormData("file", file.name, file.asRequestBody("image/*".toMediaType())))
    }

    suspend fun deleteClassLogo(classId: String) = remoteFacade.execute { service.deleteClassLogo(classId) }

    interface SchoolClassService {
        @GET("api/SchoolClasses/{classId}")
        suspend fun getSchoolClass(@Path("classId") classId: String): Response<SchoolClasses>

        @PUT("api/SchoolClasses/{classId}")
        suspend fun updateSchoolClass(@Path("classId") classId: String, @Body schoolClass: SchoolClasses): Response<SchoolClasses>

        @Multipart
        @POST("api/SchoolClasses/{classId}/logo")
        suspend fun uploadClassLogo(@Path("classId") classId: String, @Part file: MultipartBody.Part): Response<SchoolClasses>

        @DELETE("api/SchoolClasses/{classId}/logo")
        suspend fun deleteClassLogo(@Path("classId") classId: String): Response<SchoolClasses>
    }
}
