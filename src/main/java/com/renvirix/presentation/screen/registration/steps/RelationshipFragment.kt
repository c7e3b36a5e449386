/*
 * Stores the typed relationship in the shared view model and advances. Continuing with an empty
 * field is allowed.
 */
package com.renvirix.presentation.screen.registration.steps

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.renvirix.R
import com.renvirix.presentation.screen.registration.RegistrationViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/** A parent's step: how the parent is related to the child (optional). */
class RelationshipFragment : Fragment(R.layout.fragment_reg_relationship) {

    private val parentViewModel: RegistrationViewModel by sharedViewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.onContinue {
            parentViewModel.relationship.value = view.text(R.id.et_relationship)
            // Empty input becomes null through text(), so the flag is false exactly when nothing
            // was typed.
            parentViewModel.relationshipConfirmed = parentViewModel.relationship.value != null
            parentViewModel.onRegistrationNextClick(null)
        }
    }

    companion object {
        fun newInstance() = RelationshipFragment()
    }
}
