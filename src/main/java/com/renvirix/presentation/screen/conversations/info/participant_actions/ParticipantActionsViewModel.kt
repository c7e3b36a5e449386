/*
 * Runs the role-change and removal actions for one conversation participant and reports their
 * outcomes to the screen through one-shot flows. Each public method launches in viewModelScope,
 * calls its use case and, on success, emits on its own channel. On failure it may post a sticky
 * reload event and show an error dialog through the base class's LiveData, then emits on dismiss.
 * Both methods map errors the same way: 403 reloads the conversation, 404 reloads the participant
 * list, and the dialog's neutral button requests closing the conversation.
 */
package com.renvirix.presentation.screen.conversations.info.participant_actions

import androidx.lifecycle.viewModelScope
import com.renvirix.R
import com.renvirix.app.SchoolFoxApplication
import com.renvirix.data.entities.ConversationUserRole
import com.renvirix.data.events.ReloadConversationEvent
import com.renvirix.data.events.ReloadConversationParticipantsEvent
import com.renvirix.domain.conversations.ChangeParticipantRoleUseCase
import com.renvirix.domain.conversations.RemoveFromConversationUseCase
import com.renvirix.domain.model.ParticipantInfo
import com.renvirix.domain.model.Result
import com.renvirix.presentation.base.viewmodel.BaseViewModel
import com.renvirix.presentation.base.viewmodel.DialogInfo
import com.renvirix.utils.DialogsUtils
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

/**
 * Both use cases are injected. Apart from the event channels the class keeps no state, so calls
 * may repeat or overlap.
 */
class ParticipantActionsViewModel(
    private val changeParticipantRoleUseCase: ChangeParticipantRoleUseCase,
    private val removeFromConversationUseCase: RemoveFromConversationUseCase
) : BaseViewModel() {

    /**
     * Rendezvous channel: send suspends the launched coroutine until the screen collects the
     * value. receiveAsFlow hands each value to exactly one collector.
     */
    private val _isRoleChangedToAdmin = Channel<Boolean>()
    val isRoleChangedToAdmin = _isRoleChangedToAdmin.receiveAsFlow()

    /**
     * Same rendezvous behaviour as above; the Any payload carries no data.
     */
    private val _participantWasRemoved = Channel<Any>()
    val participantWasRemoved = _participantWasRemoved.receiveAsFlow()

    /**
     * Receives a value after every failed action, whether or not a dialog was shown.
     */
    private val _dismiss = Channel<Any>()
    val dismiss = _dismiss.receiveAsFlow()

    /**
     * Capacity 1 lets the non-suspending trySend in dialog callbacks buffer one close request with
     * no active collector. A further trySend while that request is pending fails and its result is
     * ignored.
     */
    private val _closeConversation = Channel<Any>(1)
    val closeConversation = _closeConversation.receiveAsFlow()


    /**
     * Does nothing when participantInfo is null. The Boolean sent on success is derived from the
     * role the participant had before the call.
     */
    fun changeParticipantRole(participantInfo: ParticipantInfo?) {
        viewModelScope.launch {
            participantInfo?.let { info ->
                val result = changeParticipantRoleUseCase(
                    ChangeParticipantRoleUseCase.Params(info)
                )
                when (result) {
                    is Result.Success -> {
                        // A role other than ADMIN yields true; ADMIN yields false.
                        _isRoleChangedToAdmin.send(
                            info.role != ConversationUserRole.ADMIN
                        )
                    }
                    is Result.Failure<*> -> {
                        when (result) {
                            is Result.Failure.MobileServiceError -> {
                                // Only 403 and 404 are mapped here. Any other service error code
                                // shows no dialog but still reaches the dismiss below.
                                when (result.errorCode) {
                                    403 -> {
                                        // Posted sticky so that subscribers registering later
                                        // still receive the reload request.
                                        SchoolFoxApplication.eventBus.postSticky(ReloadConversationEvent())
                                        // viewModelScope runs on the main dispatcher, so this
                                        // direct value assignment happens on the main thread.
                                        showErrorActionLiveData.value = DialogInfo(
                                            R.string.you_do_not_have_access_to_conv,
                                            neutralButtonListener = object : DialogsUtils.NeutralButtonListener {
                                                override fun onNeutralButtonClicked() {
                                                    // trySend is used because this listener is not a
                                                    // suspend context. The buffer of one keeps the
                                                    // request until closeConversation is collected.
                                                    _closeConversation.trySend(Any())
                                                }
                                            }
                                        )
                                    }
                                    404 -> {
                                        SchoolFoxApplication.eventBus.postSticky(ReloadConversationParticipantsEvent())
                                        showErrorActionLiveData.value = DialogInfo(
                                            R.string.this_user_do_not_have_access_to_conv,
                                            neutralButtonListener = object : DialogsUtils.NeutralButtonListener {
                                                override fun onNeutralButtonClicked() {
                                                    _closeConversation.trySend(Any())
                                                }
                                            }
                                        )
                                    }
                                }
                            }
                            else -> {
                                // Failures that are not service errors get a generic server error
                                // dialog with no close action.
                                showErrorActionLiveData.value = DialogInfo(R.string.server_error_message)
                            }
                        }
                        // Suspends until the screen collects, so the coroutine stays alive until
                        // then.
                        _dismiss.send(Any())
                    }
                }
            }
        }
    }

    /**
     * Mirrors changeParticipantRole: null input is ignored and failures use the same code mapping.
     * Only the success signal differs.
     */
    fun removeUserFromConversation(participantInfo: ParticipantInfo?) {
        viewModelScope.launch {
            participantInfo?.let { info ->
                val result = removeFromConversationUseCase(
                    RemoveFromConversationUseCase.Params(info)
                )
                when (result) {
                    is Result.Success -> {
                        // Collectors react only to the arrival of this value, which carries no
                        // payload.
                        _participantWasRemoved.send(Any())
                    }
                    is Result.Failure<*> -> {
                        when (result) {
                            is Result.Failure.MobileServiceError -> {
                                when (result.errorCode) {
                                    // Handled the same way as the role-change 404 case. Listing it
                                    // before 403 has no effect, since a when on constants matches
                                    // by value.
                                    404 -> {
                                        SchoolFoxApplication.eventBus.postSticky(ReloadConversationParticipantsEvent())
                                        showErrorActionLiveData.value = DialogInfo(
                                            R.string.this_user_do_not_have_access_to_conv,
                                            neutralButtonListener = object : DialogsUtils.NeutralButtonListener {
                                                override fun onNeutralButtonClicked() {
                                                    _closeConversation.trySend(Any())
                                                }
                                            }
                                        )
                                    }
                                    403 -> {
                                        SchoolFoxApplication.eventBus.postSticky(ReloadConversationEvent())
                                        showErrorActionLiveData.value = DialogInfo(
                                            R.string.you_do_not_have_access_to_conv,
                                            neutralButtonListener = object : DialogsUtils.NeutralButtonListener {
                                                override fun onNeutralButtonClicked() {
                                                    _closeConversation.trySend(Any())
                                                }
                                            }
                                        )
                                    }
                                }
                            }
                            else -> {
                                // Generic dialog for non-service failures, with no close action.
                                showErrorActionLiveData.value = DialogInfo(R.string.server_error_message)
                            }
                        }
                        // Sent after every failure path, including unmapped service codes.
                        _dismiss.send(Any())
                    }
                }
            }
        }
    }
}
