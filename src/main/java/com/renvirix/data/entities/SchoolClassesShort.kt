package com.renvirix.data.entities

/**
 * A class of a school, by id and name only.
 */
data class SchoolClassesShort(val id: String = "", val name: String? = null, val schoolId: String = "")
