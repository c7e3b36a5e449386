package com.renvirix.presentation.screen.conversations.info

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.renvirix.domain.conversations.GetConversationByIdUseCase
import com.renvirix.domain.model.getValueOrNull
import org.koin.android.ext.android.inject

/**
 * The conversation's details: its topic.
 */
open class ConversationsInfoFragment : Fragment() {

    private val getConversationByIdUseCase: GetConversationByIdUseCase by inject()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(requireContext()).apply { setPadding(PADDING, PADDING, PADDING, PADDING) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val params = GetConversationByIdUseCase.Params(requireArguments().getString(CONVERSATION_ID_EXTRA).orEmpty(), false)
        getConversationByIdUseCase(viewLifecycleOwner.lifecycleScope, params) { (view as TextView).text = it.getValueOrNull()?.topic }
    }

    companion object {
        internal const val CONVERSATION_ID_EXTRA = "CONVERSATION_ID_EXTRA"
        private const val PADDING = 32

        fun newInstance(conversationId: String) =
            ConversationsInfoFragment().apply { arguments = bundleOf(CONVERSATION_ID_EXTRA to conversationId) }
    }
}
