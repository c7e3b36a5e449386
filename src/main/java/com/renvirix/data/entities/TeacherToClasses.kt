package com.renvirix.data.entities

import com.renvirix.data.enums.RoleType

data class TeacherToClasses(
    val id: String = "",
    val classId: String = "",
    val teacherUserId: String = "",
    val firstName: String? = null,
    val lastName: String? = null,
    val teacherRole: String? = null,
    var subject: String? = null,
    var pupilSortOrder: String? = null,
    var isBlockCallerId: Boolean = false,
    var isShareMessageWithColleagues: Boolean = false,
    var schoolTranslationsAllowed: Boolean = false,
    var classTranslationsAllowed: Boolean = false
) {
    /**
     * Co-teachers act as teachers in the class; its admin and principals have no teacher role.
     */
    val role: RoleType? get() = RoleType.TEACHER.takeIf { teacherRole?.startsWith("CoTeacher") == true }
}
