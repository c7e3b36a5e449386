/*
 * Contract for listing the user's system messages and marking one of them as read.
 */
package com.renvirix.data.source.systemMessages

import com.renvirix.data.entities.SystemMessages

interface SystemMessagesRepository {
    suspend fun getSystemMessages(withSync: Boolean): List<SystemMessages>

    suspend fun markSystemMessageAsRead(id: String)
}
