package com.renvirix.presentation.model.messages

/**
 * The tabs of the messages list; the ordinals are the tab positions.
 */
enum class MessagesFilter {
    TO_DO,
    DONE,
    EVENTS
}
