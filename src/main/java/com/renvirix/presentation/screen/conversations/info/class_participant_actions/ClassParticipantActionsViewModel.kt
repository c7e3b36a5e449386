/*
 * Runs the removal of a class from a smart-class chat and reports the outcome as one-shot events
 * for the screens to collect. removeClassFromConversation calls the use case in viewModelScope. On
 * success it sends either closeConversation or participantWasRemoved. On failure it sets the base
 * error dialog and sends dismiss.
 */
package com.renvirix.presentation.screen.conversations.info.class_participant_actions

import androidx.lifecycle.viewModelScope
import com.renvirix.R
import com.renvirix.domain.conversations.smart_class.RemoveUserGroupFromChatUseCase
import com.renvirix.domain.model.Result
import com.renvirix.domain.model.SmartClassChatClassParticipantInfo
import com.renvirix.presentation.base.viewmodel.BaseViewModel
import com.renvirix.presentation.base.viewmodel.DialogInfo
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

/**
 * A class's actions in a smart-class chat. A class has no role, so isRoleChangedToAdmin never
 * emits.
 */
class ClassParticipantActionsViewModel(
    private val removeUserGroupFromChatUseCase: RemoveUserGroupFromChatUseCase
) : BaseViewModel() {

    val isRoleChangedToAdmin: Flow<Boolean> = emptyFlow()

    /**
     * Each event channel buffers one value, so the first send made while nothing is collecting
     * does not suspend. receiveAsFlow hands each value to only one collector.
     */
    private val _participantWasRemoved = Channel<Any>(1)
    val participantWasRemoved = _participantWasRemoved.receiveAsFlow()

    private val _dismiss = Channel<Any>(1)
    val dismiss = _dismiss.receiveAsFlow()

    private val _closeConversation = Channel<Any>(1)
    val closeConversation = _closeConversation.receiveAsFlow()

    /**
     * Removing the last class of an open chat closes it, and the chat's screens end.
     */
    fun removeClassFromConversation(info: SmartClassChatClassParticipantInfo) {
        viewModelScope.launch {
            when (removeUserGroupFromChatUseCase(RemoveUserGroupFromChatUseCase.Params(info))) {
                is Result.Success -> {
                    // For example, an open chat with numberOfParticipants 1 sends
                    // closeConversation. With 2, or when the chat is already closed, the removal
                    // is reported through participantWasRemoved instead.
                    if (!info.isChatClosed && info.numberOfParticipants < 2) _closeConversation.send(Any())
                    else _participantWasRemoved.send(Any())
                }
                is Result.Failure<*> -> {
                    showErrorActionLiveData.value = DialogInfo(R.string.server_error_message)
                    _dismiss.send(Any())
                }
            }
        }
    }
}
