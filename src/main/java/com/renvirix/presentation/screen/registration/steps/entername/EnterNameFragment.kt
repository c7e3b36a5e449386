/*
 * Prefills the first and last name from the shared view model, which registerWithSso may have
 * filled. On continue it stores both names and advances, and from this step that starts
 * registration.
 */
package com.renvirix.presentation.screen.registration.steps.entername

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.renvirix.R
import com.renvirix.presentation.screen.registration.RegistrationViewModel
import com.renvirix.presentation.screen.registration.steps.onContinue
import com.renvirix.presentation.screen.registration.steps.text
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/** The last step: first and last name (both needed), then the account is registered. */
class EnterNameFragment : Fragment(R.layout.fragment_reg_enter_name) {

    private val parentViewModel: RegistrationViewModel by sharedViewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.et_first_name).text = parentViewModel.userFirstName
        view.findViewById<TextView>(R.id.et_last_name).text = parentViewModel.userLastName
        view.onContinue {
            // An empty first name stops here without a message. The first name is stored before
            // the last name is checked, so an empty last name still keeps a new first name.
            parentViewModel.userFirstName = view.text(R.id.et_first_name) ?: return@onContinue
            parentViewModel.userLastName = view.text(R.id.et_last_name) ?: return@onContinue
            parentViewModel.onRegistrationNextClick(null)
        }
    }

    companion object {
        fun newInstance() = EnterNameFragment()
    }
}
