/*
 * Three message type constants: text, file and notification.
 */
package com.renvirix.data.entities

enum class MessageTypeParam {
    TEXT,
    FILE,
    NOTIFICATION
}
