/*
 * Lists the same seven authentication operations as AuthDataSource but with no default bodies, so
 * every implementation must supply all of them.
 */
package com.renvirix.data.source.auth

import com.renvirix.data.entities.LoginUntis
import com.renvirix.data.entities.SsoRegister
import com.renvirix.data.enums.RoleType
import com.renvirix.data.remote.beans.LoginResponse

interface AuthRepository {
    suspend fun checkToken(): LoginResponse
    suspend fun loadLoginUntisData(school: String, lessonId: String): LoginUntis
    suspend fun getLoginToken(): Map<RoleType, String>
    suspend fun login(email: String, password: String)
    suspend fun loginWithSso(id: String)
    suspend fun registerWithSso(id: String): SsoRegister
    suspend fun logout()
}
