/*
 * Loads the class's recipients once, starts with all of them selected, and sends the message to
 * the selection. Selection changes come from single check boxes or from the select-all toggle.
 * onSent is the hook that subclasses override to react to a successful send.
 */
package com.renvirix.presentation.screen.message

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.renvirix.R
import com.renvirix.data.entities.MessageRecipient
import com.renvirix.data.entities.SendMessageInfo
import com.renvirix.domain.messages.GetMessageRecipientsUseCase
import com.renvirix.domain.messages.SendMessageUseCase
import com.renvirix.domain.model.Result
import com.renvirix.domain.model.getValueOrNull
import com.renvirix.presentation.base.viewmodel.ActionLiveData
import com.renvirix.presentation.base.viewmodel.BaseViewModel
import com.renvirix.presentation.base.viewmodel.DialogInfo
import kotlinx.coroutines.launch

/**
 * The recipients step: who of the class the message goes to (all at first), then sending it.
 */
open class EditMessageChooseRecipientsViewModel(
    val messageId: String?,
    private val messageInfo: SendMessageInfo?,
    private val getMessageRecipientsUseCase: GetMessageRecipientsUseCase,
    private val sendMessageUseCase: SendMessageUseCase
) : BaseViewModel() {

    val recipients = MutableLiveData<List<MessageRecipient>>()
    val selected = MutableLiveData<Set<String>>(emptySet())

    private val _messageSent = ActionLiveData<Any>()
    val messageSent: LiveData<Any> = _messageSent

    init {
        viewModelScope.launch {
            // A failed load leaves both the list and the selection empty.
            val all = getMessageRecipientsUseCase(GetMessageRecipientsUseCase.Params()).getValueOrNull().orEmpty()
            recipients.value = all
            selected.value = all.map { it.id }.toSet()
        }
    }

    fun onRecipientChecked(id: String, checked: Boolean) {
        // Checking adds the id and unchecking removes it; the set ignores repeats.
        selected.value = selected.value.orEmpty().let { if (checked) it + id else it - id }
    }

    fun onSelectAllClicked() {
        val all = recipients.value.orEmpty().map { it.id }.toSet()
        // Toggles: with 3 recipients and 2 selected it selects all 3, and a second click clears
        // all.
        selected.value = if (selected.value == all) emptySet() else all
    }

    fun hasQuietRecipients() = recipients.value.orEmpty().any { it.isQuiet && it.id in selected.value.orEmpty() }

    fun onSendMessageClicked() {
        val info = messageInfo ?: return
        val chosen = selected.value.orEmpty()
        // Without send info, or with no one chosen, the click does nothing.
        if (chosen.isEmpty()) return
        viewModelScope.launch {
            showProgressLiveData.value = true
            // Choosing everyone passes null instead of the id list: with 5 loaded, 5 chosen sends
            // null and 4 chosen sends those 4 ids.
            val all = chosen.size == recipients.value?.size
            val result = sendMessageUseCase(SendMessageUseCase.Params(info, if (all) null else chosen.toList()))
            showProgressLiveData.value = false
            if (result is Result.Success) onSent() else showErrorActionLiveData.value = DialogInfo(R.string.server_error_message)
        }
    }

    protected open fun onSent() {
        _messageSent.value = Any()
    }
}
