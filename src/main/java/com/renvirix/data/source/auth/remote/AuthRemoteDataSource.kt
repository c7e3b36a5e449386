/*
 * Sends each account call through the RemoteFacade and keeps login results in the
 * SettingsRepository. A password or SSO login stores both tokens and user, a token check stores
 * only the user, and the other calls store nothing.
 */
package com.renvirix.data.source.auth.remote

import com.renvirix.data.entities.LoginUntis
import com.renvirix.data.entities.SsoRegister
import com.renvirix.data.enums.RoleType
import com.renvirix.data.facades.RemoteFacade
import com.renvirix.data.remote.beans.LoginResponse
import com.renvirix.data.source.auth.AuthDataSource
import com.renvirix.data.source.settings.SettingsRepository

/**
 * The backend's account calls; a login keeps the user and the tokens in the settings.
 */
class AuthRemoteDataSource(
    private val remoteFacade: RemoteFacade,
    private val settingsRepository: SettingsRepository
) : AuthDataSource {

    /**
     * Built once per instance from the AuthService interface and shared by every call.
     */
    private val service = remoteFacade.create(AuthService::class.java)

    override suspend fun checkToken(): LoginResponse =
        remoteFacade.execute { service.checkToken() }.also { settingsRepository.setUser(it.user) }

    override suspend fun loadLoginUntisData(school: String, lessonId: String): LoginUntis =
        remoteFacade.execute { service.loadLoginUntisData(school, lessonId) }

    override suspend fun getLoginToken(): Map<RoleType, String> =
        remoteFacade.execute { service.getLoginToken() }

    override suspend fun login(email: String, password: String) =
        store(remoteFacade.execute { service.login(AuthService.LoginBody(email, password)) })

    override suspend fun loginWithSso(id: String) =
        store(remoteFacade.execute { service.loginWithSso(AuthService.SsoBody(id)) })

    override suspend fun registerWithSso(id: String): SsoRegister =
        remoteFacade.execute { service.registerWithSso(AuthService.SsoBody(id)) }

    /**
     * Runs only after execute has returned, so a call that throws leaves the settings unchanged;
     * tokens are saved before the user.
     */
    private fun store(response: LoginResponse) {
        settingsRepository.setTokens(response.tokens)
        settingsRepository.setUser(response.user)
    }
}
