/*
 * Implements the user repository by passing each call on unchanged to the remote data source. The
 * local data source is held, but none of these methods uses it.
 */
package com.renvirix.data.source.user

import com.renvirix.data.source.user.local.UserLocalDataSource
import com.renvirix.data.source.user.remote.UserRemoteDataSource

/**
 * All account calls go to the backend.
 */
class RealUserRepository(
    private val remote: UserRemoteDataSource,
    private val local: UserLocalDataSource
) : UserRepository {

    override suspend fun resendValidationEmailUser(email: String) = remote.resendValidationEmailUser(email)

    /**
     * Returns only the code string that the remote source extracts from the backend's reply.
     */
    override suspend fun generateLoginCode(): String = remote.generateLoginCode()

    override suspend fun resetUserPassword(email: String, lang: String) = remote.resetUserPassword(email, lang)

    /**
     * Returns the backend's removal response exactly as the remote source gives it back.
     */
    override suspend fun removeAccount(login: String, password: String, deleteReason: String, deleteNotes: String) =
        remote.removeAccount(login, password, deleteReason, deleteNotes)
}
