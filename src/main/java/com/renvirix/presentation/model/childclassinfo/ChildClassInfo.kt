/*
 * Groups a class's teachers, name and logo URL with a pupil id.
 */
package com.renvirix.presentation.model.childclassinfo

import com.renvirix.data.entities.TeacherToClasses

data class ChildClassInfo(
    val teachers: List<TeacherToClasses>,
    val name: String,
    val logoUrl: String,
    val pupilId: String
)
