/*
 * Implements AuthRepository by delegation. Logout goes to the local source and the other six
 * operations go to the remote source, each returning that source's result unchanged. Because
 * AuthDataSource defaults throw, the remote source must override those six and the local source
 * must override logout.
 */
package com.renvirix.data.source.auth

import com.renvirix.data.entities.LoginUntis
import com.renvirix.data.entities.SsoRegister
import com.renvirix.data.enums.RoleType
import com.renvirix.data.remote.beans.LoginResponse

class RealAuthRepository(
    private val remoteDataSource: AuthDataSource,
    private val localDataSource: AuthDataSource
) : AuthRepository {

    override suspend fun checkToken(): LoginResponse {
        return remoteDataSource.checkToken()
    }

    override suspend fun loadLoginUntisData(school: String, lessonId: String): LoginUntis {
        return remoteDataSource.loadLoginUntisData(school, lessonId)
    }

    override suspend fun getLoginToken(): Map<RoleType, String> {
        return remoteDataSource.getLoginToken()
    }

    override suspend fun login(email: String, password: String) {
        remoteDataSource.login(email, password)
    }

    override suspend fun loginWithSso(id: String) {
        remoteDataSource.loginWithSso(id)
    }

    override suspend fun registerWithSso(id: String): SsoRegister {
        return remoteDataSource.registerWithSso(id)
    }

    /**
     * Only the local source is called here, so logging out makes no remote call.
     */
    override suspend fun logout() {
        localDataSource.logout()
    }

}
