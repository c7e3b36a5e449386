package com.renvirix.presentation.model.timetable

/**
 * A timetable to choose, and the role in which the user sees the timetables of a school.
 */
class ChooseTimetablesItem(val id: String, val name: String, val untisSchool: String, val lessonId: String) {
    enum class RoleType {
        ADMIN,
        TEACHER,
        PARENT;

        companion object {
            fun getTimetableRoleType(isAdmin: Boolean, isTeacher: Boolean, isParent: Boolean): RoleType = when {
                isAdmin -> ADMIN
                isTeacher -> TEACHER
                isParent -> PARENT
                else -> PARENT
            }
        }
    }
}
