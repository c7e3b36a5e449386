/*
 * Returns true only when the slot list is empty and the participants type is allowed.
 */
package com.renvirix.presentation.screen.message.overview

import com.renvirix.data.model.message.MessageInfoItem

private object ParentTeacherMeetingEmptyListCheck : (List<Any?>) -> Boolean {
    override fun invoke(data: List<Any?>): Boolean {
        // The argument order is fixed: slots, then the flag.
        val slots: List<MessageInfoItem> = data[0] as List<MessageInfoItem>
        val participantsTypeAllowed = data[1] as Boolean
        return slots.isEmpty() && participantsTypeAllowed
    }
}
