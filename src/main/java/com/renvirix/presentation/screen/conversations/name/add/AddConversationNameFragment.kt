/*
 * Completes the plain-conversation name step. The toolbar's create action passes the user ids
 * given to newInstance to the view model, and it is enabled only while the subject is not blank.
 * When openConversation emits, the activity finishes with RESULT_OK and the new chat opens.
 * goToListConversation only finishes with RESULT_OK.
 */
package com.renvirix.presentation.screen.conversations.name.add

import android.app.Activity
import androidx.core.os.bundleOf
import com.renvirix.R
import com.renvirix.common.extension.FlowObserverImpl
import com.renvirix.common.extension.hideKeyboard
import com.renvirix.presentation.screen.conversations.chat.ChatConversationActivity
import com.renvirix.presentation.screen.conversations.name.ConversationNameFragment
import com.renvirix.tracking.TrackingEvent
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The name step of a new conversation with the participants chosen before.
 */
class AddConversationNameFragment : ConversationNameFragment<AddConversationNameViewModel>() {

    override val viewModel: AddConversationNameViewModel by viewModel()

    override fun init() {
        super.init()
        with(viewBinding.toolbar) {
            inflateMenu(R.menu.menu_create)
            title = getString(R.string.new_conversation_toolbar)
            val create = menu.findItem(R.id.action_create)
            create.setOnMenuItemClickListener {
                // The ids travel as an ArrayList argument and become a set, so a repeated id is
                // sent once. A missing argument gives an empty set.
                viewModel.createConversation(requireArguments().getStringArrayList(USER_IDS).orEmpty().toSet())
                true
            }
            FlowObserverImpl(viewLifecycleOwner, viewModel.isToolbarActionEnabled) { create.isEnabled = it }
        }
        FlowObserverImpl(viewLifecycleOwner, viewModel.openConversation) { conversationId ->
            hideKeyboard()
            // setResult has to come before finish for the caller to receive RESULT_OK.
            requireActivity().setResult(Activity.RESULT_OK)
            requireActivity().finish()
            trackingClient.trackEvent(TrackingEvent.Screen.ConversationMessages)
            startActivity(ChatConversationActivity.newIntent(requireContext(), conversationId))
        }
        FlowObserverImpl(viewLifecycleOwner, viewModel.goToListConversation) {
            hideKeyboard()
            requireActivity().setResult(Activity.RESULT_OK)
            requireActivity().finish()
        }
    }

    companion object {
        private const val USER_IDS = "USER_IDS"

        fun newInstance(userIds: List<String>) =
            AddConversationNameFragment().apply { arguments = bundleOf(USER_IDS to ArrayList(userIds)) }
    }
}
