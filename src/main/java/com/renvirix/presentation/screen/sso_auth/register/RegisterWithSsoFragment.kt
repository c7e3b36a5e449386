package com.renvirix.presentation.screen.sso_auth.register

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.renvirix.R
import com.renvirix.presentation.screen.registration.RegistrationViewModel
import com.renvirix.presentation.screen.registration.steps.onContinue
import com.renvirix.presentation.screen.registration.steps.text
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/** Sign-up with the school's single sign-on: the id it gave the user (the school's when known). */
class RegisterWithSsoFragment : Fragment(R.layout.fragment_register_with_sso) {

    private val parentViewModel: RegistrationViewModel by sharedViewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.et_sso_id).text = arguments?.getString(SCHOOL_ID)
        view.onContinue { view.text(R.id.et_sso_id)?.let { parentViewModel.registerWithSso(it) } }
    }

    companion object {
        private const val SCHOOL_ID = "SCHOOL_ID"

        fun newInstance(schoolId: String?) = RegisterWithSsoFragment().apply { arguments = bundleOf(SCHOOL_ID to schoolId) }
    }
}
