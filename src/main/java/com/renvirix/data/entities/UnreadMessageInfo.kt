package com.renvirix.data.entities

/**
 * Whether the current class or child has unread messages or answers, per tab.
 */
data class UnreadMessageInfo(
    val isHasUnreadMessagesTodo: Boolean = false,
    val isHasUnreadInstantMessagesTodo: Boolean = false,
    val isHasUnreadInstantMessagesDone: Boolean = false,
    val isHasUnreadMessages: Boolean = false
)
