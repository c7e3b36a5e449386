package com.renvirix.data.entities

/**
 * What the user may do in a conversation: nothing (closed), read, or read and write.
 */
enum class ConversationOpenLevel {
    IS_CLOSED,
    IS_READ_ONLY,
    IS_ACTIVE
}
