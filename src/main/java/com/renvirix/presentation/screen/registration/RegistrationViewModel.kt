/*
 * Holds the whole state of the registration flow, shared with the step fragments through
 * sharedViewModel. stepLiveData is the current step, and goTo pushes the step being left onto
 * history so onBackPressed can pop back. The fragments write their collected values into the
 * public fields and call onRegistrationNextClick to advance. After the last step the stored code
 * is handed to runOnCompleteRegistration. Failures go through handleParentError and handleError,
 * which turn them into dialogs or special actions.
 */
package com.renvirix.presentation.screen.registration

import android.app.Activity
import androidx.annotation.StringRes
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.renvirix.R
import com.renvirix.data.source.ApiErrors
import com.renvirix.domain.auth.LoginUseCase
import com.renvirix.domain.auth.LoginWithSsoUseCase
import com.renvirix.domain.auth.RegisterWithSsoUseCase
import com.renvirix.domain.model.Result
import com.renvirix.domain.model.getValueOrNull
import com.renvirix.domain.registration.ConnectParentUseCase
import com.renvirix.domain.registration.ConnectTeacherUseCase
import com.renvirix.domain.registration.GetPackageForInvitationCodeErrorUseCase
import com.renvirix.domain.registration.RegisterParentUseCase
import com.renvirix.domain.registration.RegisterTeacherUseCase
import com.renvirix.presentation.base.viewmodel.ActionLiveData
import com.renvirix.presentation.base.viewmodel.BaseViewModel
import com.renvirix.presentation.base.viewmodel.DialogInfo
import kotlinx.coroutines.launch

/**
 * The registration wizard: an invitation code, then (for a new account) the steps that collect the
 * account's data, registration and login. With isAddCode the signed-in user only joins the code's
 * child or class.
 */
class RegistrationViewModel(
    val isAddCode: Boolean,
    val registerParentUseCase: RegisterParentUseCase,
    val registerTeacherUseCase: RegisterTeacherUseCase,
    val loginUseCase: LoginUseCase,
    val loginWithSsoUseCase: LoginWithSsoUseCase,
    private val connectParentUseCase: ConnectParentUseCase,
    private val connectTeacherUseCase: ConnectTeacherUseCase,
    private val registerWithSsoUseCase: RegisterWithSsoUseCase,
    private val getPackageForInvitationCodeErrorUseCase: GetPackageForInvitationCodeErrorUseCase
) : BaseViewModel() {

    /**
     * The enum's order is not the order of the flow. Which step comes next is decided in
     * onCodeEntered, onRegistrationNextClick and registerWithSso.
     */
    enum class Step { ENTER_CODE, ORGANIZATION_INFO, RELATIONS, ENTER_EMAIL_PASSWORD, ENTER_SSO_EMAIL, CONFIRM_EMAIL, ENTER_NAME_SURNAME }

    /**
     * loginWithSso always passes a null schoolId.
     */
    class SsoSchool(val schoolId: String?)

    /** A code of another app: the dialog's texts and the package the open button leads to. */
    class InvitationCodeError(@StringRes val errorTextResId: Int, @StringRes val openButtonTextResId: Int, val packageName: String)

    /**
     * The flow starts at ENTER_CODE. stepLiveData is public and writable, and step is the
     * read-only view for observers. Setting stepLiveData directly skips the history.
     */
    val stepLiveData = MutableLiveData(Step.ENTER_CODE)
    val step: LiveData<Step> = stepLiveData
    val openSsoScreen = ActionLiveData<SsoSchool?>()
    val loggedInAction = ActionLiveData<Any?>()
    val showLoginScreenAction = ActionLiveData<Any?>()
    val showNoInvitationCodeScreenAction = ActionLiveData<Any?>()
    val showEmailConfirmationAction = ActionLiveData<String>()
    val showInvitationCodeErrorAction = ActionLiveData<InvitationCodeError>()

    /** The activity result to finish with: the add-code job is done or left. */
    val finishAction = ActionLiveData<Int>()

    /**
     * The steps left behind, with the newest last; onBackPressed pops from the end.
     */
    private val history = mutableListOf<Step>()
    private val isParentCode = MutableLiveData<Boolean?>()
    /**
     * Set only by onCodeEntered, and passed to runOnCompleteRegistration when registration runs.
     */
    private var code = ""
    val relationship = MutableLiveData<String?>()
    /**
     * Set by RelationshipFragment to whether a relationship was typed.
     */
    var relationshipConfirmed = false
    var userEmail = ""
    var userPassword = ""
    var userFirstName: String? = null
    var userLastName: String? = null
    var userTitle: String? = null
    var userPhoneNumber: String? = null
    /**
     * Filled by registerWithSso from its result; null until then.
     */
    val ssoTokenLiveData = MutableLiveData<String?>()

    fun isParentCode(): LiveData<Boolean?> = isParentCode

    /** Codes of up to six characters belong to a child, longer ones to a class. */
    fun onCodeEntered(code: String) {
        // A blank code is ignored without a message, so the previous code and step stay.
        if (code.isBlank()) return
        this.code = code
        // The length decides the kind. For example "ABC123" has 6 characters and is a parent code,
        // while "1234567" has 7 and is a teacher code.
        isParentCode.value = code.length <= 6
        // For a new account no request is made here; the code is stored for registration. A parent
        // code leads to RELATIONS and a teacher code to ORGANIZATION_INFO.
        if (!isAddCode) return goTo(if (code.length <= 6) Step.RELATIONS else Step.ORGANIZATION_INFO)
        showProgressLiveData.value = true
        viewModelScope.launch {
            val result = if (code.length <= 6) connectParentUseCase(ConnectParentUseCase.Params(code, null, false))
            else connectTeacherUseCase(ConnectTeacherUseCase.Params(code))
            showProgressLiveData.value = false
            // A MobileServiceError from either use case first goes through handleParentError, and
            // handleError runs only if that returns false. Success finishes the add-code flow with
            // RESULT_OK.
            when (result) {
                is Result.Success -> finishAction.value = Activity.RESULT_OK
                is Result.Failure.MobileServiceError -> if (!handleParentError(result)) handleError(result)
                is Result.Failure<*> -> handleError(result)
            }
        }
    }

    fun onNoCodeClicked() = showNoInvitationCodeScreenAction.setValue(Any())

    /**
     * The current step is done: the values it collected are stored, then the next step follows,
     * or the registration itself after the last one.
     */
    fun onRegistrationNextClick(emailAndPassword: Pair<String?, String?>?) {
        // A null pair leaves the stored email and password as they are, and a null member becomes
        // an empty string.
        emailAndPassword?.let { (email, password) ->
            userEmail = email.orEmpty()
            userPassword = password.orEmpty()
        }
        // ORGANIZATION_INFO or RELATIONS leads to ENTER_EMAIL_PASSWORD, and ENTER_SSO_EMAIL leads
        // to CONFIRM_EMAIL. ENTER_EMAIL_PASSWORD or CONFIRM_EMAIL leads to ENTER_NAME_SURNAME. Any
        // other step, such as ENTER_NAME_SURNAME, starts registration.
        when (stepLiveData.value) {
            Step.ORGANIZATION_INFO, Step.RELATIONS -> goTo(Step.ENTER_EMAIL_PASSWORD)
            Step.ENTER_SSO_EMAIL -> goTo(Step.CONFIRM_EMAIL)
            Step.ENTER_EMAIL_PASSWORD, Step.CONFIRM_EMAIL -> goTo(Step.ENTER_NAME_SURNAME)
            else -> {
                showProgressLiveData.value = true
                // The progress indicator is switched on here but not switched off in this method.
                viewModelScope.launch { runOnCompleteRegistration(code) }
            }
        }
    }

    fun loginWithSso() = openSsoScreen.setValue(SsoSchool(null))

    /** Signs up with the school's single sign-on; an account without an email asks for one. */
    fun registerWithSso(id: String) {
        showProgressLiveData.value = true
        viewModelScope.launch {
            val result = registerWithSsoUseCase(RegisterWithSsoUseCase.Params(id))
            showProgressLiveData.value = false
            // On failure a dialog is shown and the step does not change.
            if (result !is Result.Success) return@launch handleError(result as Result.Failure<*>)
            ssoTokenLiveData.value = result.value.ssoToken
            userEmail = result.value.email.orEmpty()
            userFirstName = result.value.firstName
            userLastName = result.value.lastName
            // With no email from the sign-on, the user types one. Otherwise the name step follows,
            // prefilled from the first and last name stored here.
            goTo(if (userEmail.isEmpty()) Step.ENTER_SSO_EMAIL else Step.ENTER_NAME_SURNAME)
        }
    }

    fun onBackPressed() {
        when {
            // Popping restores the previous step without recording the current one, so back only
            // shrinks the history.
            history.isNotEmpty() -> stepLiveData.value = history.removeAt(history.lastIndex)
            // With nothing to go back to, the add-code flow finishes with RESULT_CANCELED.
            isAddCode -> finishAction.value = Activity.RESULT_CANCELED
            else -> showLoginScreenAction.value = Any()
        }
    }

    private fun goTo(step: Step) {
        // The step being left is pushed before the switch; a null current value is not recorded.
        stepLiveData.value?.let { history += it }
        stepLiveData.value = step
    }

    /** After registration: logged in goes on; a refused login leaves the user to log in by hand. */
    fun handleLoginResult(result: Result<*>) {
        when {
            result is Result.Success -> loggedInAction.value = Any()
            // A 403 shows the email confirmation for userEmail; any other failure leads to the
            // login screen.
            result is Result.Failure.MobileServiceError && result.errorCode == 403 ->
                showEmailConfirmationAction.value = userEmail
            else -> showLoginScreenAction.value = Any()
        }
    }

    /** The refusals of a code that need their own answer; false for the others. */
    fun handleParentError(error: Result.Failure.MobileServiceError): Boolean {
        // The error is matched by its message text, not its code.
        when (error.errorMsg) {
            ApiErrors.Registration.ALL_PARENTS_CONNECTED -> showErrorActionLiveData.value = DialogInfo(R.string.all_parents_connected)
            ApiErrors.Registration.PARENTS_ALREADY_ASSIGNED -> showErrorActionLiveData.value = DialogInfo(R.string.parent_already_assigned)
            ApiErrors.Registration.INVALID_CODE_KEY_KIDS_FOX, ApiErrors.Registration.INVALID_CODE_KEY_SCHOOL_FOX,
            ApiErrors.Registration.INVALID_CODE_KEY_THERESIANUM ->
                viewModelScope.launch {
                    val packageName = getPackageForInvitationCodeErrorUseCase(
                        GetPackageForInvitationCodeErrorUseCase.Params(error.errorMsg)
                    ).getValueOrNull() ?: return@launch handleError(error)
                    showInvitationCodeErrorAction.value =
                        InvitationCodeError(R.string.invitation_code_of_other_app, R.string.open, packageName)
                }
            else -> return false
        }
        return true
    }

    fun handleError(error: Result.Failure<*>) {
        // The checks run top to bottom: network errors, then any non-service failure, then code
        // 404, then the email-in-use message. For example, a MobileServiceError with code 409 and
        // some other message ends with the server error text.
        showErrorActionLiveData.value = DialogInfo(
            when {
                error is Result.Failure.NetworkError -> R.string.no_internet_connection
                error !is Result.Failure.MobileServiceError -> R.string.server_error_message
                error.errorCode == 404 -> R.string.error_alert_not_found
                error.errorMsg == ApiErrors.Registration.EMAIL_USED_FAILED -> R.string.email_already_used
                else -> R.string.server_error_message
            }
        )
    }
}
