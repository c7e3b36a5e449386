/*
 * Loads the school's participants once and shows them, without the current user, as a
 * multiple-choice list. On Next, the checked users' ids go to the name step, which is pushed onto
 * the back stack.
 */
package com.renvirix.presentation.screen.conversations.participants.add

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.commit
import androidx.lifecycle.lifecycleScope
import com.renvirix.R
import com.renvirix.domain.conversations.GetConversationParticipantsUseCase
import com.renvirix.domain.model.ConversationParticipant
import com.renvirix.presentation.base.fragment.BaseFragment
import com.renvirix.presentation.screen.conversations.name.add.AddConversationNameFragment
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

/**
 * The first step of a new conversation: the people of the school to take in; then the name step.
 */
class AddConversationParticipantsFragment : BaseFragment(R.layout.fragment_add_participants) {

    private val getConversationParticipantsUseCase: GetConversationParticipantsUseCase by inject()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val list = view.findViewById<ListView>(R.id.lv_participants)
        // This is a local var read by the click listener, so pressing Next before loading finishes
        // sees an empty list and does nothing.
        var participants = emptyList<ConversationParticipant>()
        viewLifecycleOwner.lifecycleScope.launch {
            val params = GetConversationParticipantsUseCase.Params(true, "", null, null)
            // Only the first page of the first emission is used, and any failure leaves the list
            // empty.
            participants = runCatching { getConversationParticipantsUseCase(params).first().items.first() }.getOrDefault(emptyList())
                .filterNot { it.isCurrentUser }
            list.adapter = ArrayAdapter(
                requireContext(), android.R.layout.simple_list_item_multiple_choice, participants.map { "${it.firstName} ${it.lastName}" }
            )
        }
        view.findViewById<View>(R.id.btn_next).setOnClickListener {
            // Positions map back to participants because the adapter was built from this same
            // filtered list, in the same order. For example, with checked rows 0 and 2 of [A, B,
            // C], the ids are A's and C's.
            val userIds = participants.filterIndexed { index, _ -> list.checkedItemPositions[index] }.map { it.id }
            if (userIds.isNotEmpty()) parentFragmentManager.commit {
                replace(R.id.fragmentContainer, AddConversationNameFragment.newInstance(userIds))
                addToBackStack(null)
            }
        }
    }

    companion object {
        fun newInstance() = AddConversationParticipantsFragment()
    }
}
