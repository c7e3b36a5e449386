/*
 * Loads one message by id and publishes it. Once the message is shown, it is marked as read at the
 * backend if it was not read yet. Signing first stores the signature image, then signs the
 * message, then reloads it with sync. After a successful mark-as-read or signing, a sticky
 * ReloadMessageEvent is posted so that a messages list subscribing later still reloads. Every
 * failure shows the same server error dialog.
 */
package com.renvirix.presentation.screen.message.details

import android.graphics.Bitmap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.renvirix.R
import com.renvirix.app.SchoolFoxApplication
import com.renvirix.data.entities.Messages
import com.renvirix.data.events.ReloadMessageEvent
import com.renvirix.domain.messages.GetMessageUseCase
import com.renvirix.domain.messages.MarkMessageAsReadUseCase
import com.renvirix.domain.messages.SignMessageUseCase
import com.renvirix.domain.model.Result
import com.renvirix.domain.model.getValueOrNull
import com.renvirix.domain.signaturepad.SaveSignatureUseCase
import com.renvirix.presentation.base.viewmodel.BaseViewModel
import com.renvirix.presentation.base.viewmodel.DialogInfo
import com.renvirix.presentation.model.messages.MessageDetailsData
import kotlinx.coroutines.launch

/**
 * One message as the backend holds it; once shown it counts as read, and one that asks for a
 * signature can be signed. The messages list is told to reload after either.
 */
class MessageDetailsViewModel(
    private val data: MessageDetailsData,
    private val getMessageUseCase: GetMessageUseCase,
    private val markMessageAsReadUseCase: MarkMessageAsReadUseCase,
    private val signMessageUseCase: SignMessageUseCase,
    private val saveSignatureUseCase: SaveSignatureUseCase
) : BaseViewModel() {

    /**
     * Holds the last message that loaded successfully. A failed load leaves the old value in
     * place.
     */
    private val messageLiveData = MutableLiveData<Messages>()
    val message: LiveData<Messages> = messageLiveData

    init {
        // Syncs with the backend on the first load only when the internet is available. Otherwise
        // the use case is asked for the message without sync.
        onLoad(isInternetAvailable())
    }

    override fun onLoad(withSync: Boolean) {
        viewModelScope.launch {
            showProgressLiveData.value = true
            // Progress is switched off before the result is checked, so it ends on failure too.
            val message = getMessageUseCase(GetMessageUseCase.Params(data.id, withSync)).getValueOrNull()
            showProgressLiveData.value = false
            if (message == null) {
                showErrorActionLiveData.value = DialogInfo(R.string.server_error_message)
                return@launch
            }
            messageLiveData.value = message
            // Messages that are already read skip the backend call. A failed mark posts no event,
            // so the list is not told to reload.
            if (!message.isRead && markMessageAsReadUseCase(MarkMessageAsReadUseCase.Params(data.id)) is Result.Success) {
                // The event is sticky so that a list subscribing after this screen still receives
                // it.
                SchoolFoxApplication.getEventBus().postSticky(ReloadMessageEvent(data.id))
            }
        }
    }

    /**
     * Keeps the signature's picture, then signs the message at the backend.
     */
    fun onSignClicked(signature: Bitmap) {
        viewModelScope.launch {
            showProgressLiveData.value = true
            // The signing step depends on this: the && below runs signing only when saving
            // succeeded.
            val saved = saveSignatureUseCase(SaveSignatureUseCase.Params(signature, data.id)) is Result.Success
            if (saved && signMessageUseCase(SignMessageUseCase.Params(data.id)) is Result.Success) {
                SchoolFoxApplication.getEventBus().postSticky(ReloadMessageEvent(data.id))
                // Progress stays on until this reload turns it off. That reload also shows the
                // message's signed state.
                onLoad(true)
            } else {
                // A failure in either saving or signing ends here.
                showProgressLiveData.value = false
                showErrorActionLiveData.value = DialogInfo(R.string.server_error_message)
            }
        }
    }
}
