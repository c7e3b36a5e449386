/*
 * A school's id, name and two flags, all defaulted.
 */
package com.renvirix.data.entities

data class Schools(
    val id: String = "",
    val name: String? = null,
    val isTranslationAllowed: Boolean = false,
    val hasChangeRequest: Boolean = false
)
