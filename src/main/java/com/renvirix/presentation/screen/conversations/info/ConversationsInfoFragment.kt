/*
 * Builds the conversation details screen in code as a vertical LinearLayout, without a layout
 * resource. Each load forces a read of the conversation, then reads its members. Only after both
 * have answered does it clear and refill the layout, so a reload replaces everything. Member rows
 * open the participant actions sheet only for admins. That sheet can trigger a reload through a
 * fragment result, or finish the activity through the shared view model. Each action button calls
 * its use case and, on success, posts sticky reload events before reloading or finishing.
 * Subclasses add content through onLoaded.
 */
package com.renvirix.presentation.screen.conversations.info

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import com.renvirix.R
import com.renvirix.common.extension.FlowObserverImpl
import com.renvirix.data.entities.ConversationUserRole
import com.renvirix.app.SchoolFoxApplication
import com.renvirix.data.model.conversations.ConversationInfo
import com.renvirix.data.events.ReloadConversationEvent
import com.renvirix.data.events.ReloadConversationListEvent
import com.renvirix.domain.conversations.CloseConversationUseCase
import com.renvirix.domain.conversations.GetConversationByIdUseCase
import com.renvirix.domain.conversations.GetConversationMembersUseCase
import com.renvirix.domain.conversations.LeaveConversationUseCase
import com.renvirix.domain.conversations.OpenConversationUseCase
import com.renvirix.domain.model.Result
import com.renvirix.domain.model.getValueOrNull
import com.renvirix.presentation.base.fragment.BaseFragment
import com.renvirix.presentation.base.viewmodel.observeBaseActions
import com.renvirix.presentation.screen.conversations.info.participant_actions.ParticipantActionsBottomSheet
import com.renvirix.presentation.screen.conversations.info.participant_actions.ParticipantActionsViewModel
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * The conversation's details: its topic and participants; its admins open a participant's actions
 * and close or reopen it, and any member leaves it.
 */
open class ConversationsInfoFragment : BaseFragment() {

    private val getConversationByIdUseCase: GetConversationByIdUseCase by inject()
    private val getConversationMembersUseCase: GetConversationMembersUseCase by inject()
    /**
     * Scoped to the host activity rather than to this fragment.
     */
    private val participantActionsViewModel: ParticipantActionsViewModel by sharedViewModel()
    private val closeConversationUseCase: CloseConversationUseCase by inject()
    private val openConversationUseCase: OpenConversationUseCase by inject()
    private val leaveConversationUseCase: LeaveConversationUseCase by inject()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(PADDING, PADDING, PADDING, PADDING)
            setBackgroundColor(android.graphics.Color.WHITE)
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Dialogs and progress from the participant actions view model show here, and its close
        // request finishes the whole activity.
        participantActionsViewModel.observeBaseActions(viewLifecycleOwner) { requireContext() }
        FlowObserverImpl(viewLifecycleOwner, participantActionsViewModel.closeConversation) { requireActivity().finish() }
        // Listens on the parent fragment manager, where the sheet is shown; a participant change
        // rebuilds the whole list.
        parentFragmentManager.setFragmentResultListener(ParticipantActionsBottomSheet.PARTICIPANTS_CHANGED_KEY, viewLifecycleOwner) { _, _ ->
            load(view as LinearLayout)
        }
        load(view as LinearLayout)
    }

    protected fun load(layout: LinearLayout) {
        val id = requireArguments().getString(CONVERSATION_ID_EXTRA).orEmpty()
        // The second Params argument forces a backend read. If the conversation read fails,
        // isAdmin is false and no topic or buttons appear, but members are still listed.
        getConversationByIdUseCase(viewLifecycleOwner.lifecycleScope, GetConversationByIdUseCase.Params(id, true)) { conversation ->
            val isAdmin = conversation.getValueOrNull()?.conversationUserRole == ConversationUserRole.ADMIN
            // The layout is cleared only inside this second callback, so old content stays visible
            // until new data arrives, and reloads do not duplicate rows.
            getConversationMembersUseCase(viewLifecycleOwner.lifecycleScope, GetConversationMembersUseCase.Params(id)) { members ->
                layout.removeAllViews()
                layout.addView(TextView(requireContext()).apply { text = conversation.getValueOrNull()?.topic })
                members.getValueOrNull().orEmpty().forEach { info ->
                    val name = "${info.firstName} ${info.lastName}"
                    layout.addView(TextView(requireContext()).apply {
                        text = if (info.role == ConversationUserRole.ADMIN) getString(R.string.conversation_admin, name) else name
                        setPadding(0, PADDING, 0, 0)
                        // Non-admins get plain rows with no click action.
                        if (isAdmin) setOnClickListener {
                            ParticipantActionsBottomSheet.newInstance(info).show(parentFragmentManager, ParticipantActionsBottomSheet.TAG)
                        }
                    })
                }
                // Buttons and subclass content are added only when the conversation read
                // succeeded.
                conversation.getValueOrNull()?.let { addActions(layout, it, isAdmin) }
            }
        }
    }

    /** Close or reopen (admins) and leave; each changes the conversation at the backend. */
    private fun addActions(layout: LinearLayout, conversation: ConversationInfo, isAdmin: Boolean) {
        // Local helper that adds a button whose click runs the suspend call in the view lifecycle
        // scope; a non-success result skips the events and the follow-up step.
        fun action(textRes: Int, run: suspend () -> Result<Unit>, then: () -> Unit) = layout.addView(Button(requireContext()).apply {
            setText(textRes)
            setOnClickListener {
                viewLifecycleOwner.lifecycleScope.launch {
                    if (run() is Result.Success) {
                        // Sticky posts stay on the bus, so subscribers that register later still
                        // receive the reload.
                        SchoolFoxApplication.eventBus.postSticky(ReloadConversationEvent())
                        SchoolFoxApplication.eventBus.postSticky(ReloadConversationListEvent())
                        then()
                    }
                }
            }
        })
        val id = conversation.id
        // An admin sees reopen when the conversation is closed and close otherwise; a non-admin
        // sees neither, and both actions reload this screen afterwards.
        if (isAdmin && conversation.isClosed) {
            action(R.string.reopen_conversation, { openConversationUseCase(OpenConversationUseCase.Params(id)) }) { load(layout) }
        } else if (isAdmin) {
            action(R.string.close_conversation, { closeConversationUseCase(CloseConversationUseCase.Params(id)) }) { load(layout) }
        }
        // Leave is offered to every viewer and finishes the activity once it succeeds.
        action(R.string.leave_conversation, { leaveConversationUseCase(LeaveConversationUseCase.Params(id)) }) { requireActivity().finish() }
        // Runs after the buttons are added, so subclass content appears below them.
        onLoaded(layout, conversation)
    }

    /** Adds what a kind of conversation shows beyond its members. */
    protected open fun onLoaded(layout: LinearLayout, conversation: ConversationInfo) = Unit

    companion object {
        internal const val CONVERSATION_ID_EXTRA = "CONVERSATION_ID_EXTRA"
        /**
         * In pixels, used for the layout's padding and each member row's top padding.
         */
        private const val PADDING = 32

        /**
         * Any subclass instance must store its id under the same argument key, because load reads
         * it from there.
         */
        fun newInstance(conversationId: String) =
            ConversationsInfoFragment().apply { arguments = bundleOf(CONVERSATION_ID_EXTRA to conversationId) }
    }
}
