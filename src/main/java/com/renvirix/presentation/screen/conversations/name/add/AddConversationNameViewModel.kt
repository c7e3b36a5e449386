/*
 * Creates a conversation from the subject and description held by the base name view model plus
 * the chosen user ids, and reports the outcome to the screen. A call to createConversation shows
 * progress and runs the use case in viewModelScope. On success it emits the new conversation's id
 * on openConversation; on failure it shows an error dialog. A 403 from the mobile service gets a
 * dialog whose neutral button emits on goToListConversation.
 */
package com.renvirix.presentation.screen.conversations.name.add

import androidx.lifecycle.viewModelScope
import com.renvirix.R
import com.renvirix.domain.conversations.CreateConversationUseCase
import com.renvirix.domain.model.Result
import com.renvirix.presentation.base.viewmodel.DialogInfo
import com.renvirix.presentation.screen.conversations.name.ConversationNameViewModel
import com.renvirix.utils.DialogsUtils
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

class AddConversationNameViewModel(
    private val createConversationUseCase: CreateConversationUseCase
) : ConversationNameViewModel() {

    /**
     * Exposed as a flow. With the default capacity, send suspends until a collector takes the id,
     * and each id reaches only one collector.
     */
    private val _openConversation = Channel<String>()
    val openConversation = _openConversation.receiveAsFlow()

    /**
     * Carries only a signal; the Any value itself is never read in this class.
     */
    private val _goToListConversation = Channel<Any>()
    val goToListConversation = _goToListConversation.receiveAsFlow()

    /**
     * The set means duplicate ids are already gone when it is turned into the list the use case
     * receives.
     */
    fun createConversation(usersIds: Set<String>) {
        showProgressLiveData.value = true
        viewModelScope.launch {
            when (val result =
                createConversationUseCase(
                    CreateConversationUseCase.Params(
                        topic = subject.value,
                        notes = description.value,
                        userIds = usersIds.toList()
                    )
                )) {
                is Result.Success -> {
                    _openConversation.send(result.value)
                }
                is Result.Failure<*> -> {
                    // 403: the user is not allowed to create chats in this school
                    if (
                        result is Result.Failure.MobileServiceError &&
                        result.errorCode == 403
                    ) {
                        showErrorActionLiveData.value = DialogInfo(
                            R.string.you_cannot_create_chats_in_this_school,
                            neutralButtonListener = object : DialogsUtils.NeutralButtonListener {
                                override fun onNeutralButtonClicked() {
                                    _goToListConversation.trySend(Any())
                                }
                            }
                        )
                    } else {
                        // Any other failure, including other mobile service codes, gets the
                        // generic server error dialog.
                        showErrorActionLiveData.value = DialogInfo(R.string.server_error_message)
                    }
                }
            }
            // This runs after every outcome.
            showProgressLiveData.value = false
        }
    }
}
