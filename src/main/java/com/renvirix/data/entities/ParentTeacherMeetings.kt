package com.renvirix.data.entities

import java.util.Date

/**
 * A parent-teacher meeting day that parents can book slots of.
 */
data class ParentTeacherMeetings(val id: String = "", val title: String? = null, val startDate: Date? = null, val endDate: Date? = null)

/**
 * A parent-teacher interview day that a teacher offers slots on.
 */
data class ParentTeacherInterviews(val id: String = "", val title: String? = null, val startDate: Date? = null, val endDate: Date? = null)
