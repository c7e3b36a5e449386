/*
 * Creates a smart-class chat from the subject and description held by the base view model, adds
 * the chosen participant groups to it, waits on the group-adding progress, then starts the chat
 * and emits its id for navigation. createSmartClassChat runs the whole sequence in one coroutine
 * on viewModelScope, setting the shared progress flag before it and clearing it after. Errors go
 * out through the inherited error dialog live data. The private polling flow is collected inside
 * that coroutine, so the start request is made only after a progress object reports done.
 */
package com.renvirix.presentation.screen.conversations.name.add

import androidx.lifecycle.viewModelScope
import com.renvirix.R
import com.renvirix.data.entities.ProgressObject
import com.renvirix.data.entities.smart_class.UserGroupItem
import com.renvirix.domain.conversations.smart_class.AddUserGroupToChatStatusUseCase
import com.renvirix.domain.conversations.smart_class.AddUserGroupToChatUseCase
import com.renvirix.domain.conversations.smart_class.CreateSmartClassChatUseCase
import com.renvirix.domain.conversations.smart_class.StartSmartClassChatUseCase
import com.renvirix.domain.model.Result
import com.renvirix.domain.model.getValueOrNull
import com.renvirix.presentation.base.viewmodel.DialogInfo
import com.renvirix.presentation.screen.conversations.name.ConversationNameViewModel
import com.renvirix.utils.DialogsUtils
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

class AddSmartClassChatNameViewModel(
    private val createSmartClassChatUseCase: CreateSmartClassChatUseCase,
    private val addUserGroupToChatUseCase: AddUserGroupToChatUseCase,
    private val addUserGroupToChatStatusUseCase: AddUserGroupToChatStatusUseCase,
    private val startSmartClassChatUseCase: StartSmartClassChatUseCase,
    ) : ConversationNameViewModel() {

    // one-time events (navigation, ect)
    private val _openConversation = Channel<String>()
    /**
     * The channel uses the default rendezvous capacity, so send suspends the creating coroutine
     * until the screen collects the id, and the progress flag stays on until then.
     */
    val openConversation = _openConversation.receiveAsFlow()

    private val _goToListConversation = Channel<Any>()
    /**
     * trySend on this rendezvous channel delivers only if a collector is waiting at that moment;
     * otherwise the value is not kept.
     */
    val goToListConversation = _goToListConversation.receiveAsFlow()

    /**
     * Each map entry becomes one UserGroupItem of key and value, so two entries give two items, in
     * the map's unspecified iteration order.
     */
    fun createSmartClassChat(classParticipants: HashMap<String, String>) {
        showProgressLiveData.value = true
        viewModelScope.launch {
            val smartClassChatResult = createSmartClassChatUseCase(
                CreateSmartClassChatUseCase.Params(subject.value, description.value)
            )

            if (smartClassChatResult is Result.Success) {
                val participantsItems = classParticipants.map {
                    UserGroupItem(
                        it.key,
                        it.value
                    )
                }

                val addUserGroupToChatResult = addUserGroupToChatUseCase(
                    AddUserGroupToChatUseCase.Params(smartClassChatResult.value.id, participantsItems)
                )

                if (addUserGroupToChatResult is Result.Success) {
                    // collect returns only when the polling flow ends; start is requested from
                    // inside the collector for the emitted object whose done is true.
                    makeMultipleRequests(addUserGroupToChatResult.value.id).collect{
                        if (it.done) {
                            // Starting uses the chat id, not the progress id returned by adding
                            // groups; the chat opens once it is started.
                            val startResult = startSmartClassChatUseCase(
                                StartSmartClassChatUseCase.Params(smartClassChatResult.value.id)
                            )
                            if (startResult is Result.Success) _openConversation.send(smartClassChatResult.value.id)
                            else showErrorActionLiveData.value = DialogInfo(R.string.server_error_message)
                        }
                    }
                } else if (addUserGroupToChatResult is Result.Failure<*>) {
                    showErrorActionLiveData.value = DialogInfo(R.string.server_error_message)
                }
            } else if (smartClassChatResult is Result.Failure<*>) {
                // A 403 says that the school takes no new chats; other failures, that the server failed.
                if (smartClassChatResult is Result.Failure.MobileServiceError && smartClassChatResult.errorCode==403) {
                    showErrorActionLiveData.value =
                        DialogInfo(
                            message = R.string.you_cannot_create_chats_in_this_school,
                            neutralButtonListener = object :
                                DialogsUtils.NeutralButtonListener {
                                override fun onNeutralButtonClicked() {
                                    _goToListConversation.trySend(Any())
                                }
                            }
                        )
                } else {
                    showErrorActionLiveData.value = DialogInfo(R.string.server_error_message)
                }
            }

            // Reached after every branch, including after polling ends, so the spinner covers the
            // whole chain.
            showProgressLiveData.value = false
        }
    }

    // Polls the status of adding user groups every 3 seconds until it is done
    private fun makeMultipleRequests(progressId: String): Flow<ProgressObject> = flow {
        // If a status call gives no value, the loop stops without emitting, so the caller never
        // sees done and the chat is neither started nor opened.
        while (true) {
            val newProgress = addUserGroupToChatStatusUseCase(
                AddUserGroupToChatStatusUseCase.Params(progressId)
            ).getValueOrNull() ?: break
            emit(newProgress)
            // The delay also runs after the done object is emitted, and emit returns only after
            // the collector has handled it. For example, if the second poll at 3 s reports done,
            // the start request goes out then, but the flow ends and the progress flag clears at
            // about 6 s.
            delay(3000)
            if (newProgress.done) {
                break
            }
        }
    }
}
