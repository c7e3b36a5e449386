/*
 * Collects the teacher's sign-up fields into one TeacherRegistration when Params is built. run
 * passes it to the registration repository as is and returns Empty, without logging in.
 */
package com.renvirix.domain.registration

import com.renvirix.data.entities.TeacherRegistration
import com.renvirix.data.source.registration.RegistrationRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result

/**
 * Creates a teacher's account with the invitation code of a class; the caller logs in afterwards.
 */
class RegisterTeacherUseCase(private val registrationRepository: RegistrationRepository) :
    BaseUseCase<Unit, RegisterTeacherUseCase.Params>() {

    override suspend fun run(params: Params): Result<Unit> {
        registrationRepository.registerTeacher(params.registration)
        return Result.Success.Empty
    }

    class Params(
        invitationCode: String,
        email: String?,
        password: String?,
        firstName: String?,
        lastName: String?,
        title: String?,
        phone: String?,
        ssoToken: String?
    ) {
        /**
         * Arguments go by position, so this order has to match TeacherRegistration's constructor;
         * the Params arguments are not kept as properties.
         */
        val registration =
            TeacherRegistration(invitationCode, email, password, firstName, lastName, title, phone, ssoToken)
    }
}
