/*
 * Keeps the latest conversation in a state flow that starts as null and is filled only by a
 * successful read by id, so getConversation emits nothing until then. Subclasses reuse showFailure
 * to turn failures into dialogs. In a 403 dialog, the button closes the screen through the
 * conflated close channel. isSmartClassChat follows the conversation eagerly and stays false until
 * one arrives. The use case is taken from Koin's global container rather than the constructor, so
 * Koin must be started before a subclass is created.
 */
package com.renvirix.presentation.screen.conversations.base

import androidx.annotation.StringRes
import androidx.lifecycle.viewModelScope
import com.renvirix.R
import com.renvirix.data.model.conversations.ConversationInfo
import com.renvirix.domain.conversations.GetConversationByIdUseCase
import com.renvirix.domain.model.Result
import com.renvirix.presentation.base.viewmodel.BaseViewModel
import com.renvirix.presentation.base.viewmodel.DialogInfo
import com.renvirix.utils.DialogsUtils
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent

/**
 * Base of the screens of one conversation: the conversation itself, reloaded on demand, and the
 * request to close the screen.
 */
abstract class BaseConversationViewModel(private val conversationId: String) : BaseViewModel() {

    private val getConversationByIdUseCase: GetConversationByIdUseCase =
        KoinJavaComponent.get(GetConversationByIdUseCase::class.java)

    private val conversation = MutableStateFlow<ConversationInfo?>(null)

    /**
     * Conflated: a close request that has not been collected yet is kept, and repeated requests
     * merge into one.
     */
    val _closeConversation = Channel<Any>(Channel.CONFLATED)
    val closeConversation: Flow<Any> = _closeConversation.receiveAsFlow()

    /**
     * True only when the loaded conversation has user groups; Eagerly keeps the value current even
     * when nothing collects it.
     */
    val isSmartClassChat: StateFlow<Boolean> = conversation.map { it?.hasUserGroups == true }
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    fun getConversation(): Flow<ConversationInfo> = conversation.filterNotNull()

    /**
     * Reads the conversation again, from the backend when [force].
     */
    fun updateConversation(force: Boolean = false) {
        viewModelScope.launch {
            when (val result = getConversationByIdUseCase(GetConversationByIdUseCase.Params(conversationId, force))) {
                is Result.Success -> conversation.value = result.value
                is Result.Failure<*> -> showFailure(result, R.string.you_do_not_have_access_to_conv)
            }
        }
    }

    /**
     * A refusal (403) shows [forbiddenMessage] and closes the screen once read; any other failure
     * the server error.
     */
    protected fun showFailure(failure: Result.Failure<*>, @StringRes forbiddenMessage: Int) {
        // Only a MobileServiceError with code 403 counts as a refusal; a 500 MobileServiceError or
        // any other Failure subtype gets the plain server error.
        showErrorActionLiveData.value = if (failure is Result.Failure.MobileServiceError && failure.errorCode == FORBIDDEN_ERROR_CODE) {
            DialogInfo(forbiddenMessage, neutralButtonListener = DialogsUtils.NeutralButtonListener { closeScreen() })
        } else {
            DialogInfo(R.string.server_error_message)
        }
    }

    fun closeScreen() {
        // trySend never suspends, and on the conflated channel it replaces any close signal that
        // has not been read.
        _closeConversation.trySend(Any())
    }

    companion object {
        protected const val FORBIDDEN_ERROR_CODE = 403
    }
}
