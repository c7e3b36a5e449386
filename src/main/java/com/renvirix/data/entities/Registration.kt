package com.renvirix.data.entities

/**
 * A parent's sign-up with the invitation code of a child.
 */
data class ParentRegistration(
    val code: String,
    val relationshipId: String?,
    val isRelationshipNew: Boolean,
    val email: String?,
    val password: String?,
    val firstName: String?,
    val lastName: String?,
    val title: String?,
    val phone: String?,
    val ssoToken: String?
)

/**
 * A teacher's sign-up with the invitation code of a class.
 */
data class TeacherRegistration(
    val invitationCode: String,
    val email: String?,
    val password: String?,
    val firstName: String?,
    val lastName: String?,
    val title: String?,
    val phone: String?,
    val ssoToken: String?
)
