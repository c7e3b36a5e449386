package com.renvirix.presentation.screen.registration.steps.emailpassword

/** Why a new password is refused; null when it is accepted. */
enum class PasswordInputError { EmptyError, LengthError, FormatError }
