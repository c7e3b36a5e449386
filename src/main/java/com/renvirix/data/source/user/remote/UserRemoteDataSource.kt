/*
 * Wraps the backend's account endpoints. Each method packs its arguments into a small body class
 * and runs the Retrofit call through the remote facade's execute. It returns whatever execute
 * yields for that response type. The persistence facade is held, but no method here uses it.
 */
package com.renvirix.data.source.user.remote

import com.renvirix.data.facades.PersistenceFacade
import com.renvirix.data.facades.RemoteFacade
import com.renvirix.data.remote.beans.RemoveAccountResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The backend's calls on the user's account.
 */
class UserRemoteDataSource(
    private val remoteFacade: RemoteFacade,
    private val persistenceFacade: PersistenceFacade
) {
    /**
     * The service is built once, when the data source is created, and reused for every call.
     */
    private val service = remoteFacade.create(UserService::class.java)

    suspend fun resendValidationEmailUser(email: String) =
        remoteFacade.execute { service.resendValidationEmail(EmailBody(email)) }

    /**
     * Unwraps the LoginCode reply so callers get only its code string.
     */
    suspend fun generateLoginCode(): String =
        remoteFacade.execute { service.generateLoginCode() }.code

    suspend fun resetUserPassword(email: String, lang: String) =
        remoteFacade.execute { service.resetPassword(ResetPasswordBody(email, lang)) }

    /**
     * All four values, including the password, travel together in the request body.
     */
    suspend fun removeAccount(login: String, password: String, deleteReason: String, deleteNotes: String) =
        remoteFacade.execute { service.removeAccount(RemoveAccountBody(login, password, deleteReason, deleteNotes)) }

    /**
     * The body classes hold only the fields sent, so their property names give the request fields
     * their names.
     */
    class EmailBody(val email: String)

    class ResetPasswordBody(val email: String, val lang: String)

    class RemoveAccountBody(val login: String, val password: String, val deleteReason: String, val deleteNotes: String)

    class LoginCode(val code: String)

    interface UserService {
        @POST("api/Users/resendValidationEmail")
        suspend fun resendValidationEmail(@Body body: EmailBody): Response<Unit>

        /**
         * A POST with no request body; only the reply carries data.
         */
        @POST("api/Users/loginCode")
        suspend fun generateLoginCode(): Response<LoginCode>

        @POST("api/Users/resetPassword")
        suspend fun resetPassword(@Body body: ResetPasswordBody): Response<Unit>

        /**
         * Unlike the other calls, this endpoint's reply has its own response type, which is passed
         * on to the caller.
         */
        @POST("api/Users/removeAccount")
        suspend fun removeAccount(@Body body: RemoveAccountBody): Response<RemoveAccountResponse>
    }
}
