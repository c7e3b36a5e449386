/*
 * Shows the classes from the shared AddSmartClassChatParticipantsViewModel as a multiple-choice
 * list. Next stores the checked positions in the view model. If any class was chosen, it opens the
 * name step on the back stack under its tag.
 */
package com.renvirix.presentation.screen.conversations.participants.smartclass

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.commit
import com.renvirix.R
import com.renvirix.common.extension.FlowObserverImpl
import com.renvirix.presentation.base.fragment.BaseFragment
import com.renvirix.presentation.screen.conversations.name.add.AddSmartClassChatNameFragment
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * The first step of a smart-class chat: the classes to take in; then the name step, which starts
 * with the class's name when there is one.
 */
class AddSmartClassChatParticipantsFragment : BaseFragment(R.layout.fragment_add_participants) {

    private val viewModel: AddSmartClassChatParticipantsViewModel by sharedViewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val list = view.findViewById<ListView>(R.id.lv_participants)
        FlowObserverImpl(viewLifecycleOwner, viewModel.classes) { classes ->
            list.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_multiple_choice, classes.map { it.name })
        }
        view.findViewById<View>(R.id.btn_next).setOnClickListener {
            // Checked positions index into classes.value, the same list the adapter was built
            // from.
            viewModel.selectClasses(viewModel.classes.value.indices.filter { list.checkedItemPositions[it] })
            val names = viewModel.selectedParticipants.value.values
            if (names.isNotEmpty()) parentFragmentManager.commit {
                // With exactly one class chosen, the name step gets that class's name. With two or
                // more, singleOrNull gives null and the step gets an empty string.
                replace(R.id.fragmentContainer, AddSmartClassChatNameFragment.newInstance(names.singleOrNull().orEmpty()))
                addToBackStack(AddSmartClassChatNameFragment.TAG)
            }
        }
    }
}
