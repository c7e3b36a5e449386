package com.renvirix.data.enums

/**
 * What the create-message menu asks to create.
 */
enum class MessageType {
    SURVEY,
    PAYMENT,
    UNDEFINED
}
