/*
 * Starts LoginWebSsoActivity for a result and passes the returned sign-on id to the shared
 * RegistrationViewModel's registerWithSso. When a school id argument is present, it becomes that
 * school's sign-in URL, so the school search is skipped.
 */
package com.renvirix.presentation.screen.sso_auth.register

import android.os.Bundle
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.renvirix.R
import com.renvirix.presentation.screen.registration.RegistrationViewModel
import com.renvirix.presentation.screen.registration.steps.onContinue
import com.renvirix.presentation.screen.sso_auth.login.LoginWebSsoActivity
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/** Sign-up with the school's single sign-on: the user signs in at the school's page (its own when known). */
class RegisterWithSsoFragment : Fragment(R.layout.fragment_register_with_sso) {

    private val parentViewModel: RegistrationViewModel by sharedViewModel()
    /**
     * Registered as a field initializer, before the fragment is created, as the Activity Result
     * API requires. A cancelled sign-in, or a result without SSO_ID, does nothing.
     */
    private val signIn = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        result.data?.getStringExtra(LoginWebSsoActivity.SSO_ID)?.let { parentViewModel.registerWithSso(it) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A missing or null argument leaves url null, and LoginWebSsoActivity then shows its
        // school search.
        val url = arguments?.getString(SCHOOL_ID)?.let { LoginWebSsoActivity.signInUrl(it) }
        view.onContinue { signIn.launch(LoginWebSsoActivity.getIntent(requireContext(), url)) }
    }

    companion object {
        private const val SCHOOL_ID = "SCHOOL_ID"

        /**
         * schoolId may be null; it is then stored in the bundle as a null value.
         */
        fun newInstance(schoolId: String?) = RegisterWithSsoFragment().apply { arguments = bundleOf(SCHOOL_ID to schoolId) }
    }
}
