/*
 * Reads the invitation code and hands it to the shared registration view model. The no-code button
 * is hidden when a code is only being added. The fragment also finishes the host activity with the
 * result that the view model posts through finishAction.
 */
package com.renvirix.presentation.screen.registration.steps

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.renvirix.R
import com.renvirix.common.extension.setOnSingleClickListener
import com.renvirix.common.extension.visibleOrGone
import com.renvirix.presentation.screen.registration.RegistrationViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/** The first step: the invitation code; without one, the way to a demo class. */
class EnterCodeFragment : Fragment(R.layout.fragment_reg_enter_code) {

    private val parentViewModel: RegistrationViewModel by sharedViewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // An empty field gives null from text(), which orEmpty turns into an empty string;
        // onCodeEntered then ignores it.
        view.onContinue { parentViewModel.onCodeEntered(view.text(R.id.et_code).orEmpty()) }
        view.findViewById<View>(R.id.btn_no_code).apply {
            visibleOrGone(!parentViewModel.isAddCode)
            setOnSingleClickListener { parentViewModel.onNoCodeClicked() }
        }
        parentViewModel.finishAction.observe(viewLifecycleOwner) {
            requireActivity().run {
                setResult(it)
                finish()
            }
        }
    }

    companion object {
        fun newInstance() = EnterCodeFragment()
    }
}
