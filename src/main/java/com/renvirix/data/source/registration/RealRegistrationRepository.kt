/*
 * Implements RegistrationRepository by handing every call, with its arguments unchanged, to
 * RegistrationRemoteDataSource; nothing is stored or transformed here.
 */
package com.renvirix.data.source.registration

import com.renvirix.data.entities.ParentRegistration
import com.renvirix.data.entities.TeacherRegistration
import com.renvirix.data.source.registration.remote.RegistrationRemoteDataSource

/**
 * Every registration call goes to the backend.
 */
class RealRegistrationRepository(private val remote: RegistrationRemoteDataSource) : RegistrationRepository {

    override suspend fun registerParent(registration: ParentRegistration) = remote.registerParent(registration)

    override suspend fun registerTeacher(registration: TeacherRegistration) = remote.registerTeacher(registration)

    /**
     * relationshipId may be null and is passed through as is, next to isRelationshipNew.
     */
    override suspend fun connectParent(code: String, relationshipId: String?, isRelationshipNew: Boolean) =
        remote.connectParent(code, relationshipId, isRelationshipNew)

    override suspend fun connectTeacher(invitationCode: String) = remote.connectTeacher(invitationCode)

    override suspend fun createDemoClass(email: String) = remote.createDemoClass(email)

    override suspend fun resendDemoClassEmail(email: String) = remote.resendDemoClassEmail(email)

    /**
     * Returns the package name string that the remote source takes out of the backend's answer for
     * this error value.
     */
    override suspend fun getPackageForInvitationCodeError(error: String) = remote.getPackageForInvitationCodeError(error)
}
