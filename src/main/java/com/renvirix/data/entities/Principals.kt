/*
 * A principal's id, school id and optional names, all defaulted.
 */
package com.renvirix.data.entities

data class Principals(
    val id: String = "",
    val schoolId: String = "",
    val firstName: String? = null,
    val lastName: String? = null
)
