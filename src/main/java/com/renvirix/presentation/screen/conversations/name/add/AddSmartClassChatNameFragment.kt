/*
 * Shows the name step for a smart class chat and turns the view model's events into navigation.
 * Both view models come from sharedViewModel, so they are shared with the hosting activity, and
 * the participants chosen on an earlier step can be read here. The create menu item starts
 * disabled, follows isToolbarActionEnabled, and on tap passes the selected participants to
 * createSmartClassChat. Both result flows finish the activity with RESULT_OK; openConversation
 * also opens the chat.
 */
package com.renvirix.presentation.screen.conversations.name.add

import android.app.Activity
import androidx.core.os.bundleOf
import com.renvirix.R
import com.renvirix.common.extension.FlowObserverImpl
import com.renvirix.common.extension.hideKeyboard
import com.renvirix.presentation.screen.conversations.chat.ChatConversationActivity
import com.renvirix.presentation.screen.conversations.name.ConversationNameFragment
import com.renvirix.presentation.screen.conversations.participants.smartclass.AddSmartClassChatParticipantsViewModel
import com.renvirix.tracking.TrackingEvent
import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class AddSmartClassChatNameFragment :
    ConversationNameFragment<AddSmartClassChatNameViewModel>() {

    override val viewModel: AddSmartClassChatNameViewModel by sharedViewModel()
    private val addSmartClassChatParticipantsViewModel:
            AddSmartClassChatParticipantsViewModel by sharedViewModel()

    /**
     * initToolbar runs before initViewModel, so the create item exists when the enabled-state
     * observer looks it up.
     */
    override fun init() {
        super.init()
        initToolbar()
        initViews()
        initViewModel()
    }

    private fun initToolbar() {
        viewBinding.toolbar.run {
            inflateMenu(R.menu.menu_create)
            title = getString(R.string.new_conversation_toolbar)
        }
        // Stays disabled until isToolbarActionEnabled emits true.
        viewBinding.toolbar.menu.findItem(R.id.action_create)?.isEnabled = false
        viewBinding.toolbar.menu.findItem(R.id.action_create)
            .setOnMenuItemClickListener {
                // Prevent creating the chat twice: a tap while one is being created does nothing
                if (viewModel.showProgress.value == true) return@setOnMenuItemClickListener true
                viewModel.createSmartClassChat(
                    addSmartClassChatParticipantsViewModel.selectedParticipants.value
                )
                true
            }
    }

    private fun initViews() {
        // The class name from newInstance becomes the initial subject. With no arguments or no
        // such key, the subject is set to an empty string.
        viewModel.updateSubject(arguments?.getString(ONE_CLASS_NAME) ?: "")
    }

    private fun initViewModel() {
        FlowObserverImpl(viewLifecycleOwner, viewModel.isToolbarActionEnabled) { isEnabled ->
            viewBinding.toolbar.menu.findItem(R.id.action_create)?.isEnabled = isEnabled
        }
        FlowObserverImpl(viewLifecycleOwner, viewModel.openConversation) { conversationId ->
            hideKeyboard()
            // The form's activity is closed with RESULT_OK before the chat is started, so the chat
            // takes its place instead of opening on top of it.
            requireActivity().setResult(Activity.RESULT_OK)
            requireActivity().finish()
            trackingClient.trackEvent(TrackingEvent.Screen.ConversationMessages)
            startActivity(
                ChatConversationActivity.newIntent(
                    requireContext(),
                    conversationId
                )
            )
        }
        FlowObserverImpl(viewLifecycleOwner, viewModel.goToListConversation) {
            hideKeyboard()
            requireActivity().setResult(Activity.RESULT_OK)
            requireActivity().finish()
        }
    }

    companion object {
        const val TAG = "AddSmartClassChatNameFragment"
        const val ONE_CLASS_NAME = "ONE_CLASS_NAME"

        /**
         * Stores the name under ONE_CLASS_NAME, where initViews reads it back.
         */
        fun newInstance(oneClassName: String): AddSmartClassChatNameFragment {
            return AddSmartClassChatNameFragment().apply {
                arguments = bundleOf(ONE_CLASS_NAME to oneClassName)
            }
        }
    }
}
