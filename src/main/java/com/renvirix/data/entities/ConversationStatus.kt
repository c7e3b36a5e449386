package com.renvirix.data.entities

/**
 * How far conversations are switched on for the current school.
 */
enum class ConversationStatus(val activationLevel: Int) {
    DISABLED(0),
    TEACHERS(1),
    ALL(2);

    companion object {
        fun get(activationLevel: Int): ConversationStatus? =
            values().firstOrNull { it.activationLevel == activationLevel }
    }
}
