package com.renvirix.data.source.registration

import com.renvirix.data.entities.ParentRegistration
import com.renvirix.data.entities.TeacherRegistration

/**
 * Sign-up with an invitation code, joining a further child or class, and demo classes.
 */
interface RegistrationRepository {
    suspend fun registerParent(registration: ParentRegistration)

    suspend fun registerTeacher(registration: TeacherRegistration)

    suspend fun connectParent(code: String, relationshipId: String?, isRelationshipNew: Boolean)

    suspend fun connectTeacher(invitationCode: String)

    suspend fun createDemoClass(email: String)

    suspend fun resendDemoClassEmail(email: String)

    suspend fun getPackageForInvitationCodeError(error: String): String
}
