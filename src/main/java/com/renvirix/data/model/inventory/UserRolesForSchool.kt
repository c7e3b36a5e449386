package com.renvirix.data.model.inventory

/**
 * The user's roles in one school. Callers read the role flags both as properties and as calls.
 */
data class UserRolesForSchool(
    @get:JvmName("isAdminFlag") val isAdmin: Boolean = false,
    @get:JvmName("isTeacherFlag") val isTeacher: Boolean = false,
    @get:JvmName("isParentFlag") val isParent: Boolean = false,
    val isSchoolHolder: Boolean = false,
    val hasMultiselect: Boolean = false
) {
    fun isAdmin() = isAdmin

    fun isTeacher() = isTeacher

    fun isParent() = isParent
}
