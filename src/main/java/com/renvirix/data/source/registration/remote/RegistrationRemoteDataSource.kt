/*
 * Sends the registration calls over a Retrofit interface created once from the remote facade.
 * Registration entities go out as the request body unchanged, while codes and emails are first
 * wrapped in small body classes so they travel as objects with named fields rather than bare
 * values. Only getPackageForInvitationCodeError reads a result, taking packageName out of the
 * PackageResponse.
 */
package com.renvirix.data.source.registration.remote

import com.renvirix.data.entities.ParentRegistration
import com.renvirix.data.entities.TeacherRegistration
import com.renvirix.data.facades.RemoteFacade
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The backend's registration calls.
 */
class RegistrationRemoteDataSource(private val remoteFacade: RemoteFacade) {

    private val service = remoteFacade.create(RegistrationService::class.java)

    suspend fun registerParent(registration: ParentRegistration) =
        remoteFacade.execute { service.registerParent(registration) }

    suspend fun registerTeacher(registration: TeacherRegistration) =
        remoteFacade.execute { service.registerTeacher(registration) }

    /**
     * ConnectParentBody carries code, relationshipId (possibly null) and isRelationshipNew
     * together in one body.
     */
    suspend fun connectParent(code: String, relationshipId: String?, isRelationshipNew: Boolean) =
        remoteFacade.execute { service.connectParent(ConnectParentBody(code, relationshipId, isRelationshipNew)) }

    suspend fun connectTeacher(invitationCode: String) =
        remoteFacade.execute { service.connectTeacher(ConnectTeacherBody(invitationCode)) }

    /**
     * Both demo class calls send the same EmailBody shape to different paths.
     */
    suspend fun createDemoClass(email: String) = remoteFacade.execute { service.createDemoClass(EmailBody(email)) }

    suspend fun resendDemoClassEmail(email: String) =
        remoteFacade.execute { service.resendDemoClassEmail(EmailBody(email)) }

    suspend fun getPackageForInvitationCodeError(error: String): String =
        remoteFacade.execute { service.getPackageForInvitationCodeError(error) }.packageName

    /**
     * The converter writes the property names of these body classes as field names, so renaming
     * one changes the request or how the response is read.
     */
    class ConnectParentBody(val code: String, val relationshipId: String?, val isRelationshipNew: Boolean)

    class ConnectTeacherBody(val invitationCode: String)

    class EmailBody(val email: String)

    class PackageResponse(val packageName: String)

    interface RegistrationService {
        @POST("api/Registration/parent")
        suspend fun registerParent(@Body body: ParentRegistration): Response<Unit>

        @POST("api/Registration/teacher")
        suspend fun registerTeacher(@Body body: TeacherRegistration): Response<Unit>

        @POST("api/Registration/connectParent")
        suspend fun connectParent(@Body body: ConnectParentBody): Response<Unit>

        @POST("api/Registration/connectTeacher")
        suspend fun connectTeacher(@Body body: ConnectTeacherBody): Response<Unit>

        @POST("api/Registration/demoClass")
        suspend fun createDemoClass(@Body body: EmailBody): Response<Unit>

        @POST("api/Registration/demoClass/resendEmail")
        suspend fun resendDemoClassEmail(@Body body: EmailBody): Response<Unit>

        /**
         * The error value is sent as the error query parameter, and the answer is a
         * PackageResponse.
         */
        @GET("api/Registration/invitationCodePackage")
        suspend fun getPackageForInvitationCodeError(@Query("error") error: String): Response<PackageResponse>
    }
}
