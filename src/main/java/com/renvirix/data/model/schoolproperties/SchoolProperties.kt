package com.renvirix.data.model.schoolproperties

/**
 * One module of a school and whether it is switched on.
 */
data class SchoolProperties(
    val schoolId: String? = null,
    val moduleKey: String = "",
    val active: Boolean? = null
)
