/*
 * Shared name-step form for the concrete name fragments. Edits in the subject and notes fields are
 * pushed into the view model, and the view model's subject is written back to its field.
 */
package com.renvirix.presentation.screen.conversations.name

import androidx.core.widget.doAfterTextChanged
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.renvirix.R
import com.renvirix.common.extension.FlowObserverImpl
import com.renvirix.databinding.FragmentConversationNameBinding
import com.renvirix.presentation.base.fragment.BaseViewBindingFragment

/**
 * The name step's form: the subject and description fields write to the view model.
 */
abstract class ConversationNameFragment<VM : ConversationNameViewModel> :
    BaseViewBindingFragment<VM, FragmentConversationNameBinding>(R.layout.fragment_conversation_name) {

    override val viewBinding: FragmentConversationNameBinding by viewBinding(CreateMethod.BIND)

    override fun init() {
        super.init()
        with(viewBinding) {
            etTopic.doAfterTextChanged { viewModel.updateSubject(it.toString()) }
            etNotes.doAfterTextChanged { viewModel.updateDescription(it.toString()) }
            // The equality check breaks a loop: setting the same text would fire
            // doAfterTextChanged, resend the value and move the cursor.
            FlowObserverImpl(viewLifecycleOwner, viewModel.subject) { if (etTopic.text.toString() != it) etTopic.setText(it) }
        }
    }
}
