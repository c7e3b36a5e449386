/*
 * Lists the members of one class: the class name as a heading, then one row per participant that
 * the participants use case returns for that user-group id. The view is built in code. The rows
 * are appended once the use case's first emission arrives.
 */
package com.renvirix.presentation.screen.conversations.info.participants

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import com.renvirix.domain.conversations.GetConversationParticipantsUseCase
import com.renvirix.presentation.base.fragment.BaseFragment
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

/**
 * The participants that a class brings into a smart-class chat.
 */
class SmartClassChatUserGroupParticipantsFragment : BaseFragment() {

    private val getConversationParticipantsUseCase: GetConversationParticipantsUseCase by inject()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(android.graphics.Color.WHITE)
            addView(TextView(context).apply { text = requireArguments().getString(CLASS_NAME) })
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The user-group id is passed as a one-item list, and a missing id becomes an empty string
        // rather than null.
        val params = GetConversationParticipantsUseCase.Params(false, "", listOf(requireArguments().getString(USER_GROUP_ID).orEmpty()), null)
        viewLifecycleOwner.lifecycleScope.launch {
            // Only the first page of the first emission is shown. Any exception, including one
            // from an empty flow or an empty page list, leaves just the heading. The cast holds
            // because onCreateView returns a LinearLayout.
            runCatching { getConversationParticipantsUseCase(params).first().items.first() }.getOrDefault(emptyList()).forEach {
                (view as LinearLayout).addView(TextView(requireContext()).apply { text = "${it.firstName} ${it.lastName}" })
            }
        }
    }

    companion object {
        private const val CONVERSATION_ID = "CONVERSATION_ID"
        private const val USER_GROUP_ID = "USER_GROUP_ID"
        private const val CLASS_NAME = "CLASS_NAME"

        fun newInstance(conversationId: String, userGroupId: String, className: String) = SmartClassChatUserGroupParticipantsFragment().apply {
            arguments = bundleOf(CONVERSATION_ID to conversationId, USER_GROUP_ID to userGroupId, CLASS_NAME to className)
        }
    }
}
