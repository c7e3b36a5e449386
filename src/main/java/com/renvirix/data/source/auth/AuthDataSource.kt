/*
 * Declares the suspending authentication operations, each with a body that throws
 * UnsupportedOperationException. An implementation overrides only what it serves, so calling an
 * operation it leaves out fails at run time rather than at compile time.
 */
package com.renvirix.data.source.auth

import com.renvirix.data.entities.LoginUntis
import com.renvirix.data.entities.SsoRegister
import com.renvirix.data.enums.RoleType
import com.renvirix.data.remote.beans.LoginResponse

// Operations a data source doesn't support throw by default.
interface AuthDataSource {
    suspend fun checkToken(): LoginResponse {
        throw UnsupportedOperationException()
    }

    suspend fun loadLoginUntisData(school: String, lessonId: String): LoginUntis {
        throw UnsupportedOperationException()
    }

    /**
     * The result maps each RoleType to one string, so a map holds at most one token per role.
     */
    suspend fun getLoginToken(): Map<RoleType, String> {
        throw UnsupportedOperationException()
    }

    suspend fun login(email: String, password: String) {
        throw UnsupportedOperationException()
    }

    suspend fun loginWithSso(id: String) {
        throw UnsupportedOperationException()
    }

    suspend fun registerWithSso(id: String): SsoRegister {
        throw UnsupportedOperationException()
    }

    suspend fun logout() {
        throw UnsupportedOperationException()
    }
}
