/*
 * Asks for the email that a single sign-on account lacked. A valid address is stored in the shared
 * RegistrationViewModel, which then moves to the next step.
 */
package com.renvirix.presentation.screen.registration.steps.provide_email

import android.os.Bundle
import android.util.Patterns
import android.view.View
import androidx.fragment.app.Fragment
import com.renvirix.R
import com.renvirix.presentation.screen.registration.RegistrationViewModel
import com.renvirix.presentation.screen.registration.steps.onContinue
import com.renvirix.presentation.screen.registration.steps.text
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/** After single sign-on without an email: the email the account will have. */
class ProvideEmailRegistrationFragment : Fragment(R.layout.fragment_reg_provide_email) {

    private val parentViewModel: RegistrationViewModel by sharedViewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.onContinue {
            // A missing text becomes an empty string, which fails the pattern below.
            val email = view.text(R.id.et_email).orEmpty()
            if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                parentViewModel.userEmail = email
                parentViewModel.onRegistrationNextClick(null)
            }
        }
    }

    companion object {
        fun newInstance() = ProvideEmailRegistrationFragment()
    }
}
