package com.renvirix.data.enums

/**
 * The role the user acts in; each role has its own auth token.
 */
enum class RoleType(private val value: String) {
    DEFAULT("default"),
    PARENT("parent"),
    TEACHER("teacher"),
    HOLDER("holder");

    fun getValue(capitalized: Boolean): String =
        if (capitalized) value.replaceFirstChar { it.uppercase() } else value

    companion object {
        fun get(value: String?): RoleType =
            values().firstOrNull { it.value.equals(value, ignoreCase = true) } ?: DEFAULT
    }
}
