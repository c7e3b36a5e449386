/*
 * A pupil's id, optional class and names; all defaulted.
 */
package com.renvirix.data.entities

data class Pupil(
    val id: String = "",
    val classId: String? = null,
    val firstName: String? = null,
    val lastName: String? = null
)
