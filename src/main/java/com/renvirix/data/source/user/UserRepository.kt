/*
 * Suspend account calls; only the login code call and account removal return a value, a code
 * string and the backend's response.
 */
package com.renvirix.data.source.user

import com.renvirix.data.remote.beans.RemoveAccountResponse

interface UserRepository {
    suspend fun resendValidationEmailUser(email: String)

    suspend fun generateLoginCode(): String

    suspend fun resetUserPassword(email: String, lang: String)

    suspend fun removeAccount(login: String, password: String, deleteReason: String, deleteNotes: String): RemoveAccountResponse
}
