/*
 * Holds the editable parts of a message as live data that the view binds to, and derives validity
 * from the topic and the text. Clicks on the date, attachments and templates become one-shot
 * actions carrying what the view needs to open its picker. The picker's result comes back through
 * the matching on…Changed method. Choosing a template overwrites the topic and the text, so it
 * also changes validity and hasChanges.
 */
package com.renvirix.presentation.screen.message

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.renvirix.data.entities.AttachmentFile
import com.renvirix.data.entities.MessageTemplates
import com.renvirix.domain.model.FeatureForClassData
import com.renvirix.domain.model.getValueOrNull
import com.renvirix.domain.purchase.CheckIsFeatureEnabledForClassUseCase
import com.renvirix.presentation.base.viewmodel.ActionLiveData
import com.renvirix.presentation.base.viewmodel.BaseViewModel
import java.util.Date
import kotlinx.coroutines.launch

/**
 * The content step of a message: topic, rich text, date, attachments and the template it starts
 * from. A message is valid with a topic and a text. Templates are a plan feature.
 */
open class BaseMessageNormalViewModel(
    private val checkIsFeatureEnabledForClassUseCase: CheckIsFeatureEnabledForClassUseCase
) : BaseViewModel() {

    val messageTopic = MutableLiveData("")
    val messageContent = MutableLiveData("")
    val date = MutableLiveData<Date?>()
    val attachments = MutableLiveData<List<AttachmentFile>?>()
    val messageTemplate = MutableLiveData<MessageTemplates?>()

    private val _onDateClickedAction = ActionLiveData<Date?>()
    val onDateClickedAction: LiveData<Date?> = _onDateClickedAction
    private val _onAttachmentsClickedAction = ActionLiveData<ArrayList<AttachmentFile>>()
    val onAttachmentsClickedAction: LiveData<ArrayList<AttachmentFile>> = _onAttachmentsClickedAction
    private val _onFeatureDisabledAction = ActionLiveData<FeatureForClassData.Disabled>()
    val onFeatureDisabledAction: LiveData<FeatureForClassData.Disabled> = _onFeatureDisabledAction
    private val _onTemplateClickedAction = ActionLiveData<Any>()
    val onTemplateClickedAction: LiveData<Any> = _onTemplateClickedAction
    val hideKeyboard: LiveData<Any?> = ActionLiveData()
    val showKeyboard: LiveData<Any?> = ActionLiveData()

    /**
     * Recomputed whenever the topic or the text changes; blank values count as missing, so topic
     * "Hi" with text "  " is invalid. As a mediator it only updates while observed.
     */
    private val isValid = MediatorLiveData<Boolean>().apply {
        val check = { _: Any? -> value = !messageTopic.value.isNullOrBlank() && !messageContent.value.isNullOrBlank() }
        addSource(messageTopic, check)
        addSource(messageContent, check)
    }

    fun isMessageValid(): LiveData<Boolean> = isValid

    /**
     * Whether anything has been written yet.
     */
    fun hasChanges() = !messageTopic.value.isNullOrEmpty() || !messageContent.value.isNullOrEmpty() ||
        date.value != null || !attachments.value.isNullOrEmpty()

    fun onTopicChanged(topic: String) {
        // Skipping equal values avoids a fresh emission when a text field reports back text it
        // just received from this live data.
        if (messageTopic.value != topic) messageTopic.value = topic
    }

    fun onMessageChanged(message: String) {
        if (messageContent.value != message) messageContent.value = message
    }

    /**
     * The current date is sent along, null when none has been chosen yet.
     */
    fun onDateClicked() = _onDateClickedAction.setValue(date.value)

    fun onDateChanged(date: Date) {
        this.date.value = date
    }

    /**
     * Sends a copy of the list as an ArrayList, empty when no attachments were added.
     */
    fun onAttachmentsClicked() = _onAttachmentsClickedAction.setValue(ArrayList(attachments.value.orEmpty()))

    fun onAttachmentsChanged(files: List<AttachmentFile>) {
        attachments.value = files
    }

    fun onTemplateClicked() {
        viewModelScope.launch {
            // When the feature check fails nothing happens; a disabled feature raises its own
            // action instead of opening the templates.
            val feature = checkIsFeatureEnabledForClassUseCase(CheckIsFeatureEnabledForClassUseCase.Params()).getValueOrNull() ?: return@launch
            if (feature is FeatureForClassData.Disabled) _onFeatureDisabledAction.value = feature
            else _onTemplateClickedAction.value = Any()
        }
    }

    fun onMessageTemplateChanged(template: MessageTemplates?) {
        // Clearing the template keeps the written topic and text; a chosen template replaces both.
        messageTemplate.value = template
        template ?: return
        messageTopic.value = template.topic
        messageContent.value = template.content
    }
}
