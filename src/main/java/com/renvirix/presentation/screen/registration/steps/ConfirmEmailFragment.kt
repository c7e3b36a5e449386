/*
 * Shows the email stored in the shared registration view model and, on continue, advances with
 * null. That keeps the stored email and password as they are.
 */
package com.renvirix.presentation.screen.registration.steps

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.renvirix.R
import com.renvirix.presentation.screen.registration.RegistrationViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/** After single sign-on: the user confirms the email the account will have. */
class ConfirmEmailFragment : Fragment(R.layout.fragment_reg_confirm_email) {

    private val parentViewModel: RegistrationViewModel by sharedViewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The email is read once when the view is created; later changes to userEmail are not
        // shown.
        view.findViewById<TextView>(R.id.tv_email).text = parentViewModel.userEmail
        view.onContinue { parentViewModel.onRegistrationNextClick(null) }
    }

    companion object {
        fun newInstance() = ConfirmEmailFragment()
    }
}
