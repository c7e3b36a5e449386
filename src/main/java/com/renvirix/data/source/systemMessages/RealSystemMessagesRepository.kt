package com.renvirix.data.source.systemMessages

import com.renvirix.data.source.cached
import com.renvirix.data.source.systemMessages.local.SystemMessagesLocalDataSource
import com.renvirix.data.source.systemMessages.remote.SystemMessagesRemoteDataSource

/**
 * The messages are read from the local copy unless a sync is asked for or none are stored.
 */
class RealSystemMessagesRepository(
    private val local: SystemMessagesLocalDataSource,
    private val remote: SystemMessagesRemoteDataSource
) : SystemMessagesRepository {

    override suspend fun getSystemMessages(withSync: Boolean) =
        cached(withSync, { local.getSystemMessages().ifEmpty { null } }) { remote.getSystemMessages() }

    override suspend fun markSystemMessageAsRead(id: String) {
        remote.markSystemMessageAsRead(id)
        local.deleteSystemMessage(id)
    }
}
