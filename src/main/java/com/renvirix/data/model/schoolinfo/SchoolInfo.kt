package com.renvirix.data.model.schoolinfo

import java.util.Date

/**
 * One news item of a school.
 */
data class SchoolInfo(
    val id: String = "",
    val schoolId: String = "",
    val title: String? = null,
    val content: String? = null,
    val attachments: String? = null,
    val createdAt: Date? = null
)
