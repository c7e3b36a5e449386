/*
 * Parses an action text ignoring case; unknown or null text gives null, never UNKNOWN.
 */
package com.renvirix.data.enums

enum class ParentTeacherMeetingAction(val value: String) {
    CREATED("created"),
    CHANGED("changed"),
    CANCELLED("cancelled"),
    UNKNOWN("unknown");

    companion object {
        fun value(value: String?): ParentTeacherMeetingAction? =
            values().firstOrNull { it.value.equals(value, ignoreCase = true) }
    }
}
