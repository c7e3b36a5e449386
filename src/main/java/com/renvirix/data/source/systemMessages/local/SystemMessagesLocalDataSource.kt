/*
 * Reads all stored system messages and deletes one by id, with no scope, under one kind.
 */
package com.renvirix.data.source.systemMessages.local

import com.renvirix.data.entities.SystemMessages
import com.renvirix.data.facades.PersistenceFacade

/**
 * The stored system messages of the user.
 */
class SystemMessagesLocalDataSource(private val persistenceFacade: PersistenceFacade) {

    fun getSystemMessages(): List<SystemMessages> = persistenceFacade.getAll(KIND, SystemMessages::class.java)

    fun deleteSystemMessage(id: String) = persistenceFacade.delete(KIND, id)

    /**
     * Public so that SystemMessagesRemoteDataSource writes under the same kind that this class
     * reads and deletes from.
     */
    companion object {
        const val KIND = "systemMessage"
    }
}
