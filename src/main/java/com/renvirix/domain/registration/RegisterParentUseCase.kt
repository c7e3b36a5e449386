/*
 * Parameters are collected into one ParentRegistration when Params is built. run hands that object
 * to the registration repository unchanged and returns Empty; no login or token step happens here.
 */
package com.renvirix.domain.registration

import com.renvirix.data.entities.ParentRegistration
import com.renvirix.data.source.registration.RegistrationRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result

/**
 * Creates a parent's account with the invitation code of a child; the caller logs in afterwards.
 */
class RegisterParentUseCase(private val registrationRepository: RegistrationRepository) :
    BaseUseCase<Unit, RegisterParentUseCase.Params>() {

    override suspend fun run(params: Params): Result<Unit> {
        registrationRepository.registerParent(params.registration)
        return Result.Success.Empty
    }

    /**
     * The constructor arguments are plain parameters, not properties: only registration survives,
     * so callers read the fields through it.
     */
    class Params(
        code: String,
        relationshipId: String?,
        isRelationshipNew: Boolean,
        email: String?,
        password: String?,
        firstName: String?,
        lastName: String?,
        title: String?,
        phone: String?,
        ssoToken: String?
    ) {
        /**
         * Built once at construction, passing the arguments by position, so their order must keep
         * matching ParentRegistration's constructor.
         */
        val registration = ParentRegistration(
            code, relationshipId, isRelationshipNew, email, password, firstName, lastName, title, phone, ssoToken
        )
    }
}
