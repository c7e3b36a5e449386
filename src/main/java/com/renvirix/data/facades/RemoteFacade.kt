package com.renvirix.data.facades

import com.google.gson.Gson
import com.renvirix.BuildConfig
import com.renvirix.settings.SettingsFacade
import okhttp3.OkHttpClient
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** The session token's header; a call that names its own token keeps it. */
const val AUTH_HEADER = "X-ZUMO-AUTH"

/**
 * The HTTP layer: Retrofit on OkHttp with the app's headers and the auth token of the active
 * role. Refused calls throw RemoteFacadeException with the status code and the backend's message.
 */
class RemoteFacade(
    headerInterceptor: HttpHeaderInterceptor,
    private val settingsFacade: SettingsFacade,
    private val gson: Gson
) {

    private val client = OkHttpClient.Builder()
        .addInterceptor(headerInterceptor)
        .addInterceptor { chain ->
            val request = chain.request().newBuilder().addHeader("ZUMO-API-VERSION", "2.0.0")
            val token = settingsFacade.getAuthToken()
            if (token.isNotEmpty() && chain.request().header(AUTH_HEADER) == null) request.addHeader(AUTH_HEADER, token)
            chain.proceed(request.build())
        }
        .build()

    private val retrofit = Retrofit.Builder()
        .baseUrl(BuildConfig.API_URL)
        .client(client)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .build()

    fun <T> create(service: Class<T>): T = retrofit.create(service)

    /**
     * The body of a successful response.
     */
    suspend fun <T> execute(request: suspend () -> Response<T>): T {
        val response = request()
        if (!response.isSuccessful) {
            val body = response.errorBody()?.string()
            val message = runCatching { gson.fromJson(body, ApiMessage::class.java)?.message }.getOrNull()
            throw RemoteFacadeException(response.code(), message ?: response.message())
        }
        @Suppress("UNCHECKED_CAST")
        return response.body() as T
    }

    private class ApiMessage(val message: String?)
}
