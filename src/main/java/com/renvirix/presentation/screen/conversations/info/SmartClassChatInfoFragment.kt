/*
 * Extends the conversation details with one row per class taking part, appended after the base
 * screen's buttons through onLoaded. Tapping a class opens its actions sheet with the conversation
 * and class ids, the class name, whether the user is not a parent, whether the conversation is
 * closed, and the total class count. A result under the class-change key from that sheet reloads
 * the whole screen, alongside the base screen's participant reload.
 */
package com.renvirix.presentation.screen.conversations.info

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import com.renvirix.data.enums.UserType
import com.renvirix.data.model.conversations.ConversationInfo
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.conversations.GetConversationClassesUseCase
import com.renvirix.domain.model.SmartClassChatClassParticipantInfo
import com.renvirix.domain.model.getValueOrNull
import com.renvirix.presentation.screen.conversations.info.class_participant_actions.ClassParticipantActionsBottomSheet
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

/**
 * The details of a conversation with whole classes as participants: each class opens its actions.
 */
class SmartClassChatInfoFragment : ConversationsInfoFragment() {

    private val getConversationClassesUseCase: GetConversationClassesUseCase by inject()
    private val settingsRepository: SettingsRepository by inject()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered after super, so both listeners are active and either result rebuilds the
        // screen.
        parentFragmentManager.setFragmentResultListener(ClassParticipantActionsBottomSheet.CHAT_CLASS_PARTICIPANT_CHANGE_AMOUNT_KEY, viewLifecycleOwner) { _, _ ->
            load(view as LinearLayout)
        }
    }

    override fun onLoaded(layout: LinearLayout, conversation: ConversationInfo) {
        // Runs asynchronously after the buttons are added, so class rows appear once the user and
        // classes are read; a failed class read adds no rows.
        viewLifecycleOwner.lifecycleScope.launch {
            // Any actor type other than parent counts as a power user.
            val isPowerUser = settingsRepository.getUser().first().actorType != UserType.PARENT
            val classes = getConversationClassesUseCase(GetConversationClassesUseCase.Params(conversation.id)).getValueOrNull().orEmpty()
            // Every class's info carries classes.size, so the sheet knows how many classes the
            // chat has in total.
            classes.forEach { schoolClass ->
                val info = SmartClassChatClassParticipantInfo(
                    conversation.id, schoolClass.id, schoolClass.name.orEmpty(), isPowerUser, conversation.isClosed, classes.size
                )
                layout.addView(TextView(requireContext()).apply {
                    text = schoolClass.name
                    setOnClickListener { ClassParticipantActionsBottomSheet.newInstance(info).show(parentFragmentManager, ClassParticipantActionsBottomSheet.TAG) }
                })
            }
        }
    }

    companion object {
        fun newInstance(conversationId: String) =
            SmartClassChatInfoFragment().apply { arguments = bundleOf(CONVERSATION_ID_EXTRA to conversationId) }
    }
}
