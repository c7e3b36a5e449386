/*
 * Lists the three roles a user holds in a conversation.
 */
package com.renvirix.data.entities

enum class ConversationUserRole {
    ADMIN,
    MEMBER,
    READ_ONLY
}
