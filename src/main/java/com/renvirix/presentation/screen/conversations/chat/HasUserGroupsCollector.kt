/*
 * Reduces each incoming ConversationInfo to its hasUserGroups flag and emits that flag to the
 * wrapped collector.
 */
package com.renvirix.presentation.screen.conversations.chat

import com.renvirix.data.model.conversations.ConversationInfo
import kotlinx.coroutines.flow.FlowCollector

class HasUserGroupsCollector(
    private val collector: FlowCollector<Any>
) : FlowCollector<ConversationInfo> {
    override suspend fun emit(value: ConversationInfo) {
        collector.emit(value.hasUserGroups)
    }
}
