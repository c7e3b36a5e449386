/*
 * Provides a shared screen for editing a message's note and asking to notify recipients, with the
 * view model type left to subclasses. Setup runs the toolbar, view, listener and observer steps in
 * that order, and subclasses extend the open steps while calling super. Text typed in the note
 * field flows to the view model, which pushes back the note text, the notify button's enabled
 * state and a request to confirm the update.
 */
package com.renvirix.presentation.screen.message

import android.text.Editable
import android.text.TextWatcher
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.renvirix.R
import com.renvirix.common.extension.setOnSingleClickListener
import com.renvirix.common.extension.setTextSafely
import com.renvirix.databinding.FragmentMessageNotesBinding
import com.renvirix.presentation.base.fragment.BaseViewBindingFragment
import com.renvirix.utils.DialogUtils

abstract class EditMessageNoteFragment<T : EditMessageViewModel> :
        BaseViewBindingFragment<T, FragmentMessageNotesBinding>(R.layout.fragment_message_notes) {

    abstract override val viewModel: T

    override val viewBinding: FragmentMessageNotesBinding by viewBinding(CreateMethod.BIND)

    override fun init() {
        super.init()
        initToolbar()
        initViews()
        initListeners()
        initViewModel()
    }

    protected open fun initToolbar() {
        viewBinding.toolbar.setNavigationOnClickListener {
            viewModel.onBackPressed()
        }
    }

    protected open fun initViews() {}

    protected open fun initViewModel() {
        viewModel.editNote.observe(viewLifecycleOwner, {
            // A null note is ignored, so the field keeps whatever text it already shows.
            it?.let(viewBinding.messageNotesContainer.notes::setTextSafely)
        })
        viewModel.isResendMessageEnabled.observe(viewLifecycleOwner, {
            // A null value leaves the notify button's enabled state as it was.
            it?.let { viewBinding.messageNotesContainer.notifyRecipientsBtn.isEnabled = it }
        })
        // Each non-null emission opens a yes/no dialog, and both answers are reported back, true
        // for yes and false for no, so the view model decides what happens in either case.
        viewModel.showConfirmUpdateDialogAction.observe(viewLifecycleOwner, {
            it?.let {
                DialogUtils.createAndShowDialog(requireContext(),
                        getString(R.string.msg_update_message),
                        getString(R.string.msg_edit_notify_recipients_alert),
                        object : DialogUtils.YesNoListener {
                            override fun onYes() {
                                viewModel.onUpdateMessageConfirmed(true)
                            }

                            override fun onNo() {
                                viewModel.onUpdateMessageConfirmed(false)
                            }
                        })
            }
        })
    }

    private fun initListeners() {
        // Tapping notify only asks the view model to start the update; any confirmation returns
        // through showConfirmUpdateDialogAction.
        viewBinding.messageNotesContainer.notifyRecipientsBtn.setOnSingleClickListener {
            viewModel.onUpdateMessageClicked()
        }
        viewBinding.messageNotesContainer.notes.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Every change forwards the whole current text rather than the changed range; the
            // before and after callbacks do nothing.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                viewModel.onEditNoteChanged(s.toString())
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
    }
}
