/*
 * Bottom sheet offering the actions available on a class participant of a chat: removing it from
 * the conversation or opening its member list. The participant arrives as a parcelable argument
 * set by newInstance and is read lazily. Removing it either pushes a confirmation screen into the
 * parent's fragmentContainer or shows a yes/no dialog that calls the shared view model. The view
 * model's flows then post fragment results to the parent, dismiss the sheet or finish the host
 * activity.
 */
package com.renvirix.presentation.screen.conversations.info.class_participant_actions

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.commit
import androidx.fragment.app.setFragmentResult
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.renvirix.R
import com.renvirix.common.extension.FlowObserverImpl
import com.renvirix.common.extension.visible
import com.renvirix.common.extension.visibleOrGone
import com.renvirix.databinding.BottomSheetDialogParticipantOptionsBinding
import com.renvirix.domain.model.SmartClassChatClassParticipantInfo
import com.renvirix.presentation.base.dialog.BaseViewBindingBottomSheetDialog
import com.renvirix.presentation.screen.conversations.info.participants.SmartClassChatUserGroupParticipantsFragment
import com.renvirix.utils.DialogUtils
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class ClassParticipantActionsBottomSheet :
    BaseViewBindingBottomSheetDialog<BottomSheetDialogParticipantOptionsBinding>(R.layout.bottom_sheet_dialog_participant_options) {

    /**
     * Koin's sharedViewModel scopes this instance to the host activity, so it is the same object
     * that other fragments of that activity get with sharedViewModel.
     */
    private val viewModel: ClassParticipantActionsViewModel by sharedViewModel()

    override val viewBinding: BottomSheetDialogParticipantOptionsBinding by viewBinding(CreateMethod.BIND)

    /**
     * Null when the sheet was made without arguments; the click handlers below unwrap it with !!
     * and would then throw.
     */
    val participantInfo: SmartClassChatClassParticipantInfo? by lazy {
        arguments?.getParcelable(CONVERSATION_PARTICIPANT)
    }

    override fun init() {
        super.init()
        initViews()
        initViewModel()
    }

    private fun initViews() {
        with(viewBinding) {
            tvUserName.text = participantInfo?.className
            // A null participant or a null power-user flag hides the removal row.
            llRemoveFromConversation.visibleOrGone(participantInfo?.isOrganizationPowerUser ?: false)
            llRemoveFromConversation.setOnClickListener {
                // An open chat with fewer than two participants needs confirmation to be closed
                if (!participantInfo?.isChatClosed!! && participantInfo?.numberOfParticipants!! < 2) {
                    // For example, an open chat with numberOfParticipants of 1 takes this branch,
                    // while 2 goes to the dialog. A closed chat always goes to the dialog. The
                    // back stack entry lets Back return to the previous screen.
                    parentFragmentManager.commit {
                        addToBackStack("ConfirmDeletionFragment")
                        replace(
                            R.id.fragmentContainer,
                            ConfirmSmartClassClosingFragment.newInstance(participantInfo!!),
                            "ConfirmDeletionFragment"
                        )
                    }
                    // The sheet is dismissed after the commit; it is not part of the back stack
                    // entry added above.
                    dismiss()
                } else {
                    DialogUtils.createAndShowDialog(
                        requireContext(),
                        getString(R.string.do_you_really_want_to_remove, participantInfo?.className),
                        getString(R.string.users_from_this_class_will_no_longer_see_messages),
                        R.string.remove_from_conversation,
                        R.string.cancel,
                        object : DialogUtils.YesNoListener {
                            override fun onYes() {
                                // Removal is requested only after the user confirms, and is
                                // skipped if the participant is null.
                                participantInfo?.let { participantInfo ->
                                    viewModel.removeClassFromConversation(participantInfo)
                                }
                            }

                            override fun onNo() = Unit
                        }
                    )
                }
            }

            // Unlike the removal row, this row is shown for every participant.
            llViewParticipants.visible()
            llViewParticipants.setOnClickListener {
                parentFragmentManager.commit {
                    addToBackStack("SmartClassChatUserGroupParticipantsFragment")
                    // The member list is opened for the participant's own conversation, user group
                    // and class name, replacing the parent's container with a Back entry.
                    replace(
                        R.id.fragmentContainer,
                        SmartClassChatUserGroupParticipantsFragment.newInstance(
                            participantInfo!!.conversationId,
                            participantInfo!!.userGroupId,
                            participantInfo!!.className
                        ),
                        "SmartClassChatUserGroupParticipantsFragment"
                    )
                }
                dismiss()
            }

            btnCancel.setOnClickListener { dismiss() }
        }
    }

    private fun initViewModel() {
        // Each emission of isRoleChangedToAdmin is forwarded to the parent as a result under the
        // role key, and then the sheet closes.
        FlowObserverImpl(viewLifecycleOwner, viewModel.isRoleChangedToAdmin) { isSuccess ->
            setFragmentResult(
                CONVERSATION_PARTICIPANT_CHANGE_ROLE_KEY,
                bundleOf(CONVERSATION_PARTICIPANT_CHANGE_ROLE_RESULT to isSuccess)
            )
            dismiss()
        }

        // A successful removal posts true under the public amount key, so the parent can listen
        // for it and refresh its participant count.
        FlowObserverImpl(viewLifecycleOwner, viewModel.participantWasRemoved) {
            setFragmentResult(
                CHAT_CLASS_PARTICIPANT_CHANGE_AMOUNT_KEY,
                bundleOf(CHAT_CLASS_PARTICIPANT_CHANGE_AMOUNT_RESULT to true)
            )
            dismiss()
        }

        FlowObserverImpl(viewLifecycleOwner, viewModel.dismiss) {
            dismiss()
        }

        // Closing the conversation finishes the whole host activity, not only this sheet.
        FlowObserverImpl(viewLifecycleOwner, viewModel.closeConversation) {
            requireActivity().finish()
        }
    }

    companion object {

        const val TAG = "ParticipantActionsBottomSheet"

        private const val CONVERSATION_PARTICIPANT = "CONVERSATION_PARTICIPANT"
        private const val CONVERSATION_PARTICIPANT_CHANGE_ROLE_KEY = "CONVERSATION_PARTICIPANT_CHANGE_ROLE_KEY"
        private const val CONVERSATION_PARTICIPANT_CHANGE_ROLE_RESULT = "CONVERSATION_PARTICIPANT_CHANGE_ROLE_RESULT"

        const val CHAT_CLASS_PARTICIPANT_CHANGE_AMOUNT_KEY = "CHAT_CLASS_PARTICIPANT_CHANGE_AMOUNT_KEY"
        private const val CHAT_CLASS_PARTICIPANT_CHANGE_AMOUNT_RESULT = "CHAT_CLASS_PARTICIPANT_CHANGE_AMOUNT_RESULT"

        /**
         * Stores the participant under CONVERSATION_PARTICIPANT, the key that participantInfo
         * reads back.
         */
        fun newInstance(smartClassChatClassParticipantInfo: SmartClassChatClassParticipantInfo): ClassParticipantActionsBottomSheet {
            val fragment = ClassParticipantActionsBottomSheet()
            fragment.arguments = Bundle().apply {
                putParcelable(CONVERSATION_PARTICIPANT, smartClassChatClassParticipantInfo)
            }
            return fragment
        }
    }
}
