/*
 * Maps each ConversationInfo to a ConversationOpenLevel and forwards that level to the wrapped
 * collector.
 */
package com.renvirix.presentation.screen.conversations.chat

import com.renvirix.data.entities.ConversationOpenLevel
import com.renvirix.data.entities.ConversationUserRole
import com.renvirix.data.model.conversations.ConversationInfo
import kotlinx.coroutines.flow.FlowCollector

class ConversationOpenLevelCollector(
    private val collector: FlowCollector<Any>
) : FlowCollector<ConversationInfo> {
    override suspend fun emit(value: ConversationInfo) {
        // Being closed outranks the role, so a closed read-only conversation gives IS_CLOSED. An
        // open conversation with any role other than READ_ONLY gives IS_ACTIVE.
        val result = when {
            value.isClosed -> ConversationOpenLevel.IS_CLOSED
            value.conversationUserRole == ConversationUserRole.READ_ONLY -> ConversationOpenLevel.IS_READ_ONLY
            else -> ConversationOpenLevel.IS_ACTIVE
        }
        collector.emit(result)
    }
}
