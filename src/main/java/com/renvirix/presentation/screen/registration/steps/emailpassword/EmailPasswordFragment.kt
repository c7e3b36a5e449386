/*
 * Runs the email-and-password step of registration. Three custom text fields send each edit to a
 * step view model and ask it to validate a field when that field's focus changes. Observers write
 * the view model's validation results and stored text back into the fields. A registration-wide
 * view model handles back navigation, SSO sign-in and passing the entered credentials on.
 */
package com.renvirix.presentation.screen.registration.steps.emailpassword

import android.text.Editable
import androidx.fragment.app.Fragment
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.renvirix.R
import com.renvirix.common.extension.FlowObserverImpl
import com.renvirix.common.extension.setTextSafely
import com.renvirix.common.extension.visibleOrGone
import com.renvirix.common.extension.setOnSingleClickListener
import com.renvirix.databinding.FragmentRegEmailPasswordBinding
import com.renvirix.presentation.base.fragment.BaseViewBindingFragment
import com.renvirix.presentation.screen.registration.RegistrationViewModel
import com.renvirix.presentation.view.CustomEditText
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class EmailPasswordFragment :
    BaseViewBindingFragment<EmailPasswordViewModel, FragmentRegEmailPasswordBinding>(
        R.layout.fragment_reg_email_password
    ) {

    /**
     * Koin's sharedViewModel scopes this to the host activity, so the step's input and errors
     * outlive this fragment's view and are shared with any other fragment of the same activity.
     */
    override val viewModel: EmailPasswordViewModel by sharedViewModel()
    override val viewBinding: FragmentRegEmailPasswordBinding by viewBinding(CreateMethod.BIND)
    /**
     * Registration-wide view model that receives back presses, SSO requests and the email/password
     * pair once the step is accepted.
     */
    private val parentViewModel: RegistrationViewModel by sharedViewModel()

    // SSO sign-up is shown only for "school" builds and for QA "kids" builds
    private fun isSsoVisible(): Boolean =
        "prodTeamGoogle".lowercase().contains("school") ||
                "prodTeamGoogle".lowercase().contains("qa") &&
                "prodTeamGoogle".lowercase().contains("kids")

    override fun init() {
        initToolbar()
        initViewModel()
        initViews()
    }

    private fun initToolbar() = viewBinding.run {
        toolbar.setTitle(R.string.create_user_account)
        toolbar.setNavigationOnClickListener {
            parentViewModel.onBackPressed()
        }
    }

    private fun initViewModel() = viewBinding.run {
        // True picks the parent welcome text and false the teacher one; a null value leaves the
        // text as it is.
        parentViewModel.isParentCode().observe(viewLifecycleOwner) {
            it?.let {
                tvWelcome.text =
                    if (it) getString(R.string.registration_text_parent)
                    else getString(R.string.registration_text_teacher)
            }
        }
        // True shows the invalid-email error, false marks the field as validated, and null changes
        // nothing.
        viewModel.showEmailError.observe(viewLifecycleOwner) {
            it?.let {
                etEmail.setState(
                    if (it) CustomEditText.State.Error(getString(R.string.email_is_not_valid))
                    else CustomEditText.State.Validate
                )
            }
        }

        // One password state is applied to both password fields at once, so either field can later
        // be overridden by the per-field error observers below.
        FlowObserverImpl(viewLifecycleOwner, viewModel.showPasswordState) {
            etPassword.setState(it)
            etConfirmPassword.setState(it)
        }

        // Only the three listed errors show a message on the first password field; any other
        // emitted value resets it to Validate.
        FlowObserverImpl(viewLifecycleOwner, viewModel.showPasswordError) {
            when (it) {
                PasswordInputError.EmptyError -> {
                    etPassword.setState(CustomEditText.State.Error(getString(R.string.password_is_empty)))
                }
                PasswordInputError.LengthError -> {
                    etPassword.setState(CustomEditText.State.Error(getString(R.string.password_length_error)))
                }
                PasswordInputError.FormatError -> {
                    etPassword.setState(CustomEditText.State.Error(getString(R.string.password_format_error)))
                }
                else -> etPassword.setState(CustomEditText.State.Validate)
            }
        }

        // This error is set only on the confirmation field, leaving the first password field's
        // state alone.
        viewModel.showPasswordConfirmationError.observe(viewLifecycleOwner) {
            it?.let {
                etConfirmPassword.setState(
                    if (it) CustomEditText.State.Error(getString(R.string.registration_password_error))
                    else CustomEditText.State.Validate
                )
            }
        }
        // Copies the view model's stored text back into each field, for example when the view is
        // created again; null values leave the field untouched.
        viewModel.email.observe(viewLifecycleOwner) {
            it?.let { etEmail.etText.setTextSafely(it) }
        }
        viewModel.password.observe(viewLifecycleOwner) {
            it?.let { etPassword.etText.setTextSafely(it) }
        }
        viewModel.passwordConfirmation.observe(viewLifecycleOwner) {
            it?.let { etConfirmPassword.etText.setTextSafely(it) }
        }
    }

    private fun initViews() = viewBinding.run {
        llSignUpSso.visibleOrGone(isSsoVisible())
        btnSignUpWithSso.setOnSingleClickListener { parentViewModel.loginWithSso() }

        etEmail.setHint(getString(R.string.registration_email))
        etEmail.setInputType(CustomEditText.InputTypes.EMAIL)
        etEmail.setTextChangedListener(object : CustomEditText.OnTextChanged {
            override fun onTextChanged(text: Editable?) {
                viewModel.onEmailTextChanged(text.toString())
            }
        })
        // hasFocus is ignored, so validation runs both when the field gains focus and when it
        // loses it.
        etEmail.setOnFocusChangedListener(object : CustomEditText.OnFocusChanged {
            override fun onFocusChanged(hasFocus: Boolean) {
                viewModel.isEmailValid()
            }
        })

        etPassword.setHint(getString(R.string.registration_password))
        etPassword.setInputType(CustomEditText.InputTypes.PASSWORD)
        etPassword.setTextChangedListener(object : CustomEditText.OnTextChanged {
            override fun onTextChanged(text: Editable?) {
                viewModel.onPasswordTextChanged(text.toString())
            }
        })
        // Same focus rule as the email field: each focus change triggers password validation.
        etPassword.setOnFocusChangedListener(object : CustomEditText.OnFocusChanged {
            override fun onFocusChanged(hasFocus: Boolean) {
                viewModel.isPasswordValid()
            }
        })

        etConfirmPassword.setHint(getString(R.string.registration_password_confirm))
        etConfirmPassword.setInputType(CustomEditText.InputTypes.PASSWORD)
        etConfirmPassword.setTextChangedListener(object : CustomEditText.OnTextChanged {
            override fun onTextChanged(text: Editable?) {
                viewModel.onPasswordConfirmationTextChanged(text.toString())
            }
        })
        // Confirmation is checked on each focus change, using whatever text the view model last
        // received for both password fields.
        etConfirmPassword.setOnFocusChangedListener(object : CustomEditText.OnFocusChanged {
            override fun onFocusChanged(hasFocus: Boolean) {
                viewModel.isConfirmPasswordValid()
            }
        })

        // Uses a plain click listener, unlike the SSO button's single-click listener, so rapid
        // taps each reach onContinueClicked.
        btnContinue.setOnClickListener {
            // onContinueClicked receives the forwarding step as a lambda and decides whether to
            // run it. When it runs, it reads the current LiveData values, which can be null, and
            // sends them as an (email, password) pair.
            viewModel.onContinueClicked { parentViewModel.onRegistrationNextClick(viewModel.email.value to viewModel.password.value) }
        }
    }

    companion object {

        /**
         * Takes no arguments because the step's data lives in the shared view models, not in
         * fragment arguments.
         */
        fun newInstance(): Fragment {
            return EmailPasswordFragment()
        }
    }
}
