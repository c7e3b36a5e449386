/*
 * Compares message items so every meeting sorts ahead of all other items, and the rest sort by
 * their earliest set time.
 */
package com.renvirix.presentation.screen.message.overview

import com.renvirix.data.enums.MessageTemplate
import com.renvirix.data.model.message.MessageInfoItem

private object MessageSortFunction : (MessageInfoItem, MessageInfoItem) -> Int {
    override fun invoke(a: MessageInfoItem, b: MessageInfoItem): Int {
        val aType = MessageTemplate.getMessageTemplateByName(a.messageType)
        val bType = MessageTemplate.getMessageTemplateByName(b.messageType)
        // Uses the first non-null of startDate, dueDate and newTime; for example, a null startDate
        // with dueDate set uses dueDate.
        val aTime = a.startDate ?: a.dueDate ?: a.newTime
        val bTime = b.startDate ?: b.dueDate ?: b.newTime
        return when {
            // Two meetings tie, so their times are never compared.
            aType == MessageTemplate.MEETING && bType == MessageTemplate.MEETING -> 0
            aType != MessageTemplate.MEETING && bType == MessageTemplate.MEETING -> 1
            aType == MessageTemplate.MEETING && bType != MessageTemplate.MEETING -> -1
            aTime != null && bTime != null -> aTime.compareTo(bTime)
            else -> compareValues(aTime, bTime)
        }
    }
}
