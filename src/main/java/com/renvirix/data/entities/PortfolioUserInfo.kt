/*
 * The school, class, optional pupil and role a portfolio concerns; parcelable.
 */
package com.renvirix.data.entities

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class PortfolioUserInfo(
    val schoolId: String,
    val classId: String,
    val pupilId: String?,
    val userRole: UserRole
) : Parcelable {
    enum class UserRole { TEACHER, TEACHER_ADMIN, ADMIN, PARENT }
}
