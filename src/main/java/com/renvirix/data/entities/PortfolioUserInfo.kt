package com.renvirix.data.entities

data class PortfolioUserInfo(
    val schoolId: String,
    val classId: String,
    val pupilId: String?,
    val userRole: UserRole
) {
    enum class UserRole { TEACHER, TEACHER_ADMIN, ADMIN, PARENT }
}
