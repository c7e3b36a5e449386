/*
 * A bottom sheet that reads a parcelled ParticipantInfo and shows the name and a role toggle. It
 * forwards a role change or a removal to the activity-shared ParticipantActionsViewModel. The
 * outcomes come back as flows: a role change or removal sets an empty fragment result and
 * dismisses the sheet, dismiss just closes it, and closeConversation finishes the activity.
 */
package com.renvirix.presentation.screen.conversations.info.participant_actions

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.renvirix.R
import com.renvirix.common.extension.FlowObserverImpl
import com.renvirix.common.extension.visible
import com.renvirix.data.entities.ConversationUserRole
import com.renvirix.databinding.BottomSheetDialogParticipantOptionsBinding
import com.renvirix.domain.model.ParticipantInfo
import com.renvirix.presentation.base.dialog.BaseViewBindingBottomSheetDialog
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * A participant's actions for a conversation's admin: make admin or member, remove. The info
 * screen hears of a change through the fragment result [PARTICIPANTS_CHANGED_KEY].
 */
class ParticipantActionsBottomSheet :
    BaseViewBindingBottomSheetDialog<BottomSheetDialogParticipantOptionsBinding>(R.layout.bottom_sheet_dialog_participant_options) {

    private val viewModel: ParticipantActionsViewModel by sharedViewModel()

    override val viewBinding: BottomSheetDialogParticipantOptionsBinding by viewBinding(CreateMethod.BIND)

    /**
     * This is nullable: without the argument the name is left empty, and both actions pass null to
     * the view model.
     */
    private val participantInfo: ParticipantInfo? by lazy { arguments?.getParcelable(CONVERSATION_PARTICIPANT) }

    override fun init() {
        with(viewBinding) {
            tvUserName.text = participantInfo?.run { "$firstName $lastName" }
            llChangeRole.visible()
            // The label follows the current role: an ADMIN sees make_member, while any other role,
            // or missing info, shows make_admin.
            tvChangeRole.setText(if (participantInfo?.role == ConversationUserRole.ADMIN) R.string.make_member else R.string.make_admin)
            llChangeRole.setOnClickListener { viewModel.changeParticipantRole(participantInfo) }
            llRemoveFromConversation.setOnClickListener { viewModel.removeUserFromConversation(participantInfo) }
            btnCancel.setOnClickListener { dismiss() }
        }
        // The emitted Boolean is ignored, so a change in either direction counts as a change to
        // report.
        FlowObserverImpl(viewLifecycleOwner, viewModel.isRoleChangedToAdmin) { changed() }
        FlowObserverImpl(viewLifecycleOwner, viewModel.participantWasRemoved) { changed() }
        FlowObserverImpl(viewLifecycleOwner, viewModel.dismiss) { dismiss() }
        FlowObserverImpl(viewLifecycleOwner, viewModel.closeConversation) { requireActivity().finish() }
    }

    private fun changed() {
        // The bundle is empty; the key alone tells the listener that the participants changed.
        setFragmentResult(PARTICIPANTS_CHANGED_KEY, Bundle())
        dismiss()
    }

    companion object {
        const val TAG = "ParticipantActionsBottomSheet"
        const val PARTICIPANTS_CHANGED_KEY = "PARTICIPANTS_CHANGED_KEY"
        private const val CONVERSATION_PARTICIPANT = "CONVERSATION_PARTICIPANT"

        fun newInstance(participantInfo: ParticipantInfo) =
            ParticipantActionsBottomSheet().apply { arguments = bundleOf(CONVERSATION_PARTICIPANT to participantInfo) }
    }
}
