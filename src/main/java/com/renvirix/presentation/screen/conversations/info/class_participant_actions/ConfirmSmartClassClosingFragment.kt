/*
 * Builds a confirmation screen in code from the parcelled class info: a message naming the class
 * and a button that asks the shared ClassParticipantActionsViewModel to remove it. The activity
 * finishes when that view model emits closeConversation. The view model's base actions, such as
 * its error dialog, are observed as well.
 */
package com.renvirix.presentation.screen.conversations.info.class_participant_actions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import com.renvirix.R
import com.renvirix.common.extension.FlowObserverImpl
import com.renvirix.domain.model.SmartClassChatClassParticipantInfo
import com.renvirix.presentation.base.fragment.BaseFragment
import com.renvirix.presentation.base.viewmodel.observeBaseActions
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * Asks before removing a chat's last class, which closes the chat.
 */
class ConfirmSmartClassClosingFragment : BaseFragment() {

    /**
     * sharedViewModel returns the activity-scoped instance, so this fragment reads events from the
     * same view model as the activity's other fragments that obtain it this way.
     */
    private val viewModel: ClassParticipantActionsViewModel by sharedViewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The argument is required: newInstance always sets it, and a fragment built without it
        // throws here.
        val info = requireArguments().getParcelable<SmartClassChatClassParticipantInfo>(INFO)!!
        return LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(android.graphics.Color.WHITE)
            addView(TextView(context).apply { text = getString(R.string.removing_last_class_closes_chat, info.className) })
            addView(Button(context).apply {
                text = getString(R.string.remove_from_conversation)
                setOnClickListener { viewModel.removeClassFromConversation(info) }
            })
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewModel.observeBaseActions(viewLifecycleOwner) { requireContext() }
        // Only closeConversation is collected here. A successful removal that does not close the
        // chat therefore changes nothing on this screen.
        FlowObserverImpl(viewLifecycleOwner, viewModel.closeConversation) { requireActivity().finish() }
    }

    companion object {
        private const val INFO = "INFO"

        fun newInstance(info: SmartClassChatClassParticipantInfo) =
            ConfirmSmartClassClosingFragment().apply { arguments = bundleOf(INFO to info) }
    }
}
