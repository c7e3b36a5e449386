/*
 * Stores conversations and their messages through the PersistenceFacade under two kinds, grouping
 * conversations by school id and messages by conversation id, with each item's id as its key.
 */
package com.renvirix.data.source.conversations.local

import com.renvirix.data.entities.Conversation
import com.renvirix.data.entities.ConversationMessages
import com.renvirix.data.facades.PersistenceFacade

/**
 * The stored conversations of each school, in the backend's order, and their messages.
 */
class ConversationsLocalDataSource(private val persistenceFacade: PersistenceFacade) {

    fun getConversations(schoolId: String): List<Conversation> =
        persistenceFacade.getAll(KIND, Conversation::class.java, schoolId)

    /**
     * Looks up by conversation id alone, without the school id the list was saved under; the
     * result is nullable, and cached treats null as nothing stored.
     */
    fun getConversation(conversationId: String): Conversation? =
        persistenceFacade.get(KIND, conversationId, Conversation::class.java)

    fun saveConversations(schoolId: String, conversations: List<Conversation>) =
        persistenceFacade.replaceAll(KIND, schoolId, conversations) { it.id }

    fun getMessages(conversationId: String): List<ConversationMessages> =
        persistenceFacade.getAll(MESSAGE_KIND, ConversationMessages::class.java, conversationId)

    fun saveMessages(conversationId: String, messages: List<ConversationMessages>) =
        persistenceFacade.replaceAll(MESSAGE_KIND, conversationId, messages) { it.id }

    /**
     * Separate kinds keep conversations and messages apart in the same store.
     */
    private companion object {
        const val KIND = "conversation"
        const val MESSAGE_KIND = "conversationMessage"
    }
}
