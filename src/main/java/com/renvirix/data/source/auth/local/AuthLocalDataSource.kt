/*
 * Supports only logout, which clears PersistenceFacade storage for the held Context. Any other
 * AuthDataSource call on it throws by default.
 */
package com.renvirix.data.source.auth.local

import android.content.Context
import com.renvirix.data.facades.PersistenceFacade
import com.renvirix.data.source.auth.AuthDataSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AuthLocalDataSource(
    private val context: Context,
    private val persistenceFacade: PersistenceFacade
) : AuthDataSource {

    override suspend fun logout() {
        // The clear runs on the IO dispatcher, not the caller's dispatcher, so a caller on the
        // main thread is not blocked.
        withContext(Dispatchers.IO) {
            persistenceFacade.clear(context)
        }
    }

}
