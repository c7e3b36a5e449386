/*
 * Loads a message's note, tracks edits against the saved note, and on confirmation writes the note
 * back with a notify flag. A confirmed save that succeeds posts a sticky reload event for the
 * message and closes the screen through popActionLiveData. A failed save shows an error and keeps
 * the edit.
 */
package com.renvirix.presentation.screen.message

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.renvirix.R
import com.renvirix.app.SchoolFoxApplication
import com.renvirix.data.events.ReloadMessageEvent
import com.renvirix.domain.messages.GetMessageUseCase
import com.renvirix.domain.messages.UpdateMessageNoteUseCase
import com.renvirix.domain.model.Result
import com.renvirix.domain.model.getValueOrNull
import com.renvirix.presentation.base.viewmodel.ActionLiveData
import com.renvirix.presentation.base.viewmodel.BaseViewModel
import com.renvirix.presentation.base.viewmodel.DialogInfo
import kotlinx.coroutines.launch

/**
 * The note of a sent message, changed by its creator, with or without telling the recipients again.
 */
open class EditMessageViewModel(
    private val messageId: String,
    private val getMessageUseCase: GetMessageUseCase,
    private val updateMessageNoteUseCase: UpdateMessageNoteUseCase
) : BaseViewModel() {

    val editNote = MutableLiveData<String?>()
    private val savedNote = MutableLiveData<String?>()
    val isResendMessageEnabled: LiveData<Boolean?> = MutableLiveData(false)

    private val _showConfirmUpdateDialogAction = ActionLiveData<Any?>()
    val showConfirmUpdateDialogAction: LiveData<Any?> = _showConfirmUpdateDialogAction

    init {
        viewModelScope.launch {
            // A failed load gives an empty note, so the screen starts blank.
            val note = getMessageUseCase(GetMessageUseCase.Params(messageId, true)).getValueOrNull()?.note.orEmpty()
            savedNote.value = note
            editNote.value = note
        }
    }

    fun onBackPressed() {
        popActionLiveData.value = true
    }

    fun onEditNoteChanged(note: String) {
        // Resend is enabled only while the edit differs from the saved note: saved "a" and typed
        // "ab" enables it, and going back to "a" disables it.
        if (editNote.value == note) return
        editNote.value = note
        (isResendMessageEnabled as MutableLiveData).value = note != savedNote.value
    }

    fun onUpdateMessageClicked() {
        // Only requests the confirmation dialog; the save itself happens in
        // onUpdateMessageConfirmed.
        _showConfirmUpdateDialogAction.value = Any()
    }

    fun onUpdateMessageConfirmed(notify: Boolean) {
        viewModelScope.launch {
            showProgressLiveData.value = true
            // A null note is sent as empty text, and notify decides whether the recipients are
            // told again.
            val result = updateMessageNoteUseCase(UpdateMessageNoteUseCase.Params(messageId, editNote.value.orEmpty(), notify))
            showProgressLiveData.value = false
            if (result is Result.Success) {
                SchoolFoxApplication.getEventBus().postSticky(ReloadMessageEvent(messageId))
                popActionLiveData.value = true
            } else {
                showErrorActionLiveData.value = DialogInfo(R.string.server_error_message)
            }
        }
    }
}
