package com.renvirix.data.entities

/**
 * A timetable that a school publishes.
 */
data class TimetableItems(val id: String = "", val schoolId: String = "", val name: String? = null)
