/*
 * Finishes registration with the details gathered on the view model during earlier steps: it
 * registers a parent or a teacher, then logs in and routes the result into the view model's
 * LiveData. Login uses the SSO token when one is present, and email and password otherwise. Each
 * outcome branch hides the progress overlay before handing on the result or error.
 */
package com.renvirix.presentation.screen.registration

import com.renvirix.R
import com.renvirix.domain.auth.LoginUseCase
import com.renvirix.domain.auth.LoginWithSsoUseCase
import com.renvirix.domain.model.Result
import com.renvirix.domain.registration.RegisterParentUseCase
import com.renvirix.domain.registration.RegisterTeacherUseCase
import com.renvirix.presentation.base.viewmodel.DialogInfo

/**
 * This suspends, so it must be called from a coroutine, and it reads the relationship, user fields
 * and SSO token already set on the view model.
 */
internal suspend fun RegistrationViewModel.runOnCompleteRegistration(code: String) {
    // Codes of up to six characters register a parent, longer ones a teacher
    val registerResult: Result<*> = if (code.length <= 6) {
        // For example, a six-character code takes this branch, while a seven-character code goes
        // to teacher registration, which carries no relationship data.
        registerParentUseCase(
            RegisterParentUseCase.Params(
                code = code,
                relationshipId = relationship.value,
                isRelationshipNew = relationshipConfirmed,
                email = userEmail,
                password = userPassword,
                firstName = userFirstName,
                lastName = userLastName,
                title = userTitle,
                phone = userPhoneNumber,
                ssoToken = ssoTokenLiveData.value
            )
        )
    } else {
        registerTeacherUseCase(
            RegisterTeacherUseCase.Params(
                invitationCode = code,
                email = userEmail,
                password = userPassword,
                firstName = userFirstName,
                lastName = userLastName,
                title = userTitle,
                phone = userPhoneNumber,
                ssoToken = ssoTokenLiveData.value
            )
        )
    }

    if (registerResult is Result.Success) {
        // A non-null SSO token selects SSO login by that token; otherwise the stored email and
        // password are used.
        val loginResult: Result<*> = when (val ssoToken = ssoTokenLiveData.value) {

            null -> loginUseCase(
                LoginUseCase.Params(
                    email = userEmail,
                    password = userPassword
                )
            )

            else -> loginWithSsoUseCase(
                LoginWithSsoUseCase.Params(
                    id = ssoToken
                )
            )
        }
        // Progress is hidden only after the login call returns, just before its result is handled.
        showProgressLiveData.value = false
        handleLoginResult(loginResult)

    } else if (registerResult is Result.Failure.MobileServiceError) {
        showProgressLiveData.value = false

        // A 404 sends the user back to code entry with a not-found dialog and skips the other
        // error handlers.
        if (registerResult.errorCode == 404) {
            stepLiveData.value =
                RegistrationViewModel.Step.ENTER_CODE
            showErrorActionLiveData.value = DialogInfo(R.string.error_alert_not_found)
            return
        }

        // The generic handler runs only when the parent-specific handler returns false.
        if (!handleParentError(registerResult)) {
            handleError(registerResult)
        }
    } else if (registerResult is Result.Failure<*>) {
        showProgressLiveData.value = false
        handleError(registerResult)
    }
}
