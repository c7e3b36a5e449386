/*
 * Declares the backend's login, token, SSO and Untis endpoints for Retrofit; every call suspends
 * and returns the raw Response, which AuthRemoteDataSource passes through RemoteFacade.execute.
 */
package com.renvirix.data.source.auth.remote

import com.renvirix.data.entities.LoginUntis
import com.renvirix.data.entities.SsoRegister
import com.renvirix.data.enums.RoleType
import com.renvirix.data.remote.beans.LoginResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface AuthService {
    @POST("api/Users/login")
    suspend fun login(@Body body: LoginBody): Response<LoginResponse>

    @GET("api/Users/checkToken")
    suspend fun checkToken(): Response<LoginResponse>

    @GET("api/Users/loginTokens")
    suspend fun getLoginToken(): Response<Map<RoleType, String>>

    @POST("api/Users/loginSso")
    suspend fun loginWithSso(@Body body: SsoBody): Response<LoginResponse>

    @POST("api/Users/registerSso")
    suspend fun registerWithSso(@Body body: SsoBody): Response<SsoRegister>

    /**
     * school and lessonId go into the query string of a GET, not into a body.
     */
    @GET("api/Untis/login")
    suspend fun loadLoginUntisData(@Query("school") school: String, @Query("lessonId") lessonId: String): Response<LoginUntis>

    /**
     * Sent as the POST body of login; SsoBody below carries only the id and serves both SSO calls.
     */
    class LoginBody(val email: String, val password: String)

    class SsoBody(val id: String)
}
