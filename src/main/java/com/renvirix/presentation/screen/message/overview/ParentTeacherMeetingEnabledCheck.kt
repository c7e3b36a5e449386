/*
 * Returns true only when meetings are enabled, the selected tab is EVENTS and the participants
 * type is allowed.
 */
package com.renvirix.presentation.screen.message.overview

import com.renvirix.presentation.model.messages.MessagesFilter

private object ParentTeacherMeetingEnabledCheck : (List<Any?>) -> Boolean {

    override fun invoke(data: List<Any?>): Boolean {
        // The positions are fixed: enabled flag, tab, allowed flag.
        val meetingsEnabled: Boolean = data[0] as Boolean
        val selectedTab: MessagesFilter = data[1] as MessagesFilter
        val participantsTypeAllowed: Boolean = data[2] as Boolean
        return meetingsEnabled && selectedTab == MessagesFilter.EVENTS && participantsTypeAllowed
    }
}
