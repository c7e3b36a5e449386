package com.renvirix.presentation.model.timetable

/**
 * A timetable to choose, and the role in which the user sees the timetables of a school.
 */
class ChooseTimetablesItem {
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
