/*
 * Collects a registration step's optional title and phone number into the RegistrationViewModel
 * shared with the host activity. It then asks that view model to move on. No field is checked, so
 * the user can always continue.
 */
package com.renvirix.presentation.screen.registration.steps.organizationinfo

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.renvirix.R
import com.renvirix.presentation.screen.registration.RegistrationViewModel
import com.renvirix.presentation.screen.registration.steps.onContinue
import com.renvirix.presentation.screen.registration.steps.text
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/** A teacher's step: title and phone number as the organisation shows them (both optional). */
class OrganizationInfoFragment : Fragment(R.layout.fragment_reg_organization_info) {

    /**
     * Shared with the host activity, so values written here are visible to the other registration
     * steps.
     */
    private val parentViewModel: RegistrationViewModel by sharedViewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.onContinue {
            // Each value is stored exactly as view.text returns it, null included, so an empty
            // field never stops the step.
            parentViewModel.userTitle = view.text(R.id.et_title)
            parentViewModel.userPhoneNumber = view.text(R.id.et_phone)
            parentViewModel.onRegistrationNextClick(null)
        }
    }

    companion object {
        fun newInstance() = OrganizationInfoFragment()
    }
}
