package com.renvirix.presentation.screen.conversations.info

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import com.renvirix.R
import com.renvirix.common.extension.FlowObserverImpl
import com.renvirix.data.entities.ConversationUserRole
import com.renvirix.domain.conversations.GetConversationByIdUseCase
import com.renvirix.domain.conversations.GetConversationMembersUseCase
import com.renvirix.domain.model.getValueOrNull
import com.renvirix.presentation.base.fragment.BaseFragment
import com.renvirix.presentation.base.viewmodel.observeBaseActions
import com.renvirix.presentation.screen.conversations.info.participant_actions.ParticipantActionsBottomSheet
import com.renvirix.presentation.screen.conversations.info.participant_actions.ParticipantActionsViewModel
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * The conversation's details: its topic and participants; its admins open a participant's actions.
 */
open class ConversationsInfoFragment : BaseFragment() {

    private val getConversationByIdUseCase: GetConversationByIdUseCase by inject()
    private val getConversationMembersUseCase: GetConversationMembersUseCase by inject()
    private val participantActionsViewModel: ParticipantActionsViewModel by sharedViewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(PADDING, PADDING, PADDING, PADDING)
            setBackgroundColor(android.graphics.Color.WHITE)
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        participantActionsViewModel.observeBaseActions(viewLifecycleOwner) { requireContext() }
        FlowObserverImpl(viewLifecycleOwner, participantActionsViewModel.closeConversation) { requireActivity().finish() }
        parentFragmentManager.setFragmentResultListener(ParticipantActionsBottomSheet.PARTICIPANTS_CHANGED_KEY, viewLifecycleOwner) { _, _ ->
            load(view as LinearLayout)
        }
        load(view as LinearLayout)
    }

    private fun load(layout: LinearLayout) {
        val id = requireArguments().getString(CONVERSATION_ID_EXTRA).orEmpty()
        getConversationByIdUseCase(viewLifecycleOwner.lifecycleScope, GetConversationByIdUseCase.Params(id, true)) { conversation ->
            val isAdmin = conversation.getValueOrNull()?.conversationUserRole == ConversationUserRole.ADMIN
            getConversationMembersUseCase(viewLifecycleOwner.lifecycleScope, GetConversationMembersUseCase.Params(id)) { members ->
                layout.removeAllViews()
                layout.addView(TextView(requireContext()).apply { text = conversation.getValueOrNull()?.topic })
                members.getValueOrNull().orEmpty().forEach { info ->
                    val name = "${info.firstName} ${info.lastName}"
                    layout.addView(TextView(requireContext()).apply {
                        text = if (info.role == ConversationUserRole.ADMIN) getString(R.string.conversation_admin, name) else name
                        setPadding(0, PADDING, 0, 0)
                        if (isAdmin) setOnClickListener {
                            ParticipantActionsBottomSheet.newInstance(info).show(parentFragmentManager, ParticipantActionsBottomSheet.TAG)
                        }
                    })
                }
            }
        }
    }

    companion object {
        internal const val CONVERSATION_ID_EXTRA = "CONVERSATION_ID_EXTRA"
        private const val PADDING = 32

        fun newInstance(conversationId: String) =
            ConversationsInfoFragment().apply { arguments = bundleOf(CONVERSATION_ID_EXTRA to conversationId) }
    }
}
