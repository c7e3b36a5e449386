package com.renvirix.presentation.screen.registration.steps.emailpassword

import android.util.Patterns
import androidx.lifecycle.MutableLiveData
import com.renvirix.common.Constants
import com.renvirix.presentation.base.viewmodel.BaseViewModel
import com.renvirix.presentation.view.CustomEditText
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The email and password of a new account as typed, and their checks: a valid email, a password of
 * at least Constants.LoginSettings.MIN_REGISTER_PASSWORD_LENGTH characters with a letter and a
 * digit, and the same password typed twice.
 */
class EmailPasswordViewModel : BaseViewModel() {

    val email = MutableLiveData<String?>()
    val password = MutableLiveData<String?>()
    val passwordConfirmation = MutableLiveData<String?>()
    val showEmailError = MutableLiveData<Boolean?>()
    val showPasswordConfirmationError = MutableLiveData<Boolean?>()
    val showPasswordError = MutableStateFlow<PasswordInputError?>(null)
    val showPasswordState = MutableSharedFlow<CustomEditText.State>(extraBufferCapacity = 1)

    fun onEmailTextChanged(text: String) = email.setValue(text)

    fun onPasswordTextChanged(text: String) = password.setValue(text)

    fun onPasswordConfirmationTextChanged(text: String) = passwordConfirmation.setValue(text)

    fun isEmailValid(): Boolean = Patterns.EMAIL_ADDRESS.matcher(email.value.orEmpty()).matches()
        .also { showEmailError.value = !it }

    fun isPasswordValid(): Boolean {
        val text = password.value.orEmpty()
        showPasswordError.value = when {
            text.isEmpty() -> PasswordInputError.EmptyError
            text.length < Constants.LoginSettings.MIN_REGISTER_PASSWORD_LENGTH -> PasswordInputError.LengthError
            text.none { it.isLetter() } || text.none { it.isDigit() } -> PasswordInputError.FormatError
            else -> null
        }
        return showPasswordError.value == null
    }

    fun isConfirmPasswordValid(): Boolean = (passwordConfirmation.value == password.value)
        .also { showPasswordConfirmationError.value = !it }

    /** Checks every field, so each shows its error, and goes on only when all pass. */
    fun onContinueClicked(onValid: () -> Unit) {
        if (listOf(isEmailValid(), isPasswordValid(), isConfirmPasswordValid()).all { it }) {
            showPasswordState.tryEmit(CustomEditText.State.Validate)
            onValid()
        }
    }
}
