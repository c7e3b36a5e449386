package com.renvirix.data.source.conversations.remote

import com.renvirix.data.entities.ConversationParticipantEntity
import kotlinx.coroutines.flow.Flow

/**
 * The participants a conversation can have, as the backend lists them for a filter.
 */
class ConversationParticipantPaging(val data: ConversationParticipantsPagerData<ConversationParticipantEntity>) {

    class ConversationParticipantsPagerData<T>(val items: Flow<List<T>>) {

        fun <R> copy(items: Flow<List<R>>) = ConversationParticipantsPagerData(items)
    }
}
