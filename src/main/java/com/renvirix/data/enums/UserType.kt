package com.renvirix.data.enums

/**
 * The kind of account, as the backend names it in actorType.
 */
enum class UserType(private val value: String) {
    PARENT("parent"),
    TEACHER("teacher"),
    PRINCIPAL("principal");

    fun getValue(capitalized: Boolean): String =
        if (capitalized) value.replaceFirstChar { it.uppercase() } else value
}
