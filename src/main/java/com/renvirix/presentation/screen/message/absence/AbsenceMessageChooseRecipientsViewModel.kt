/*
 * Reuses the recipient step for absence notices, adds the organization's employees type as live
 * data, and replaces the sent signal with a close signal.
 */
package com.renvirix.presentation.screen.message.absence

import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import com.renvirix.data.entities.SendMessageInfo
import com.renvirix.data.enums.OrganizationEmployeesType
import com.renvirix.domain.messages.GetMessageRecipientsUseCase
import com.renvirix.domain.messages.SendMessageUseCase
import com.renvirix.domain.model.getValueOrNull
import com.renvirix.domain.schoolclass.GetOrganizationEmployeesTypeUseCase
import com.renvirix.presentation.base.viewmodel.ActionLiveData
import com.renvirix.presentation.screen.message.EditMessageChooseRecipientsViewModel
import kotlinx.coroutines.flow.mapNotNull

/**
 * A parent's absence notice goes to all of the class's teachers; once sent the screen closes.
 */
class AbsenceMessageChooseRecipientsViewModel(
    messageId: String?,
    messageInfo: SendMessageInfo?,
    getMessageRecipientsUseCase: GetMessageRecipientsUseCase,
    sendMessageUseCase: SendMessageUseCase,
    getOrganizationEmployeesTypeUseCase: GetOrganizationEmployeesTypeUseCase
) : EditMessageChooseRecipientsViewModel(messageId, messageInfo, getMessageRecipientsUseCase, sendMessageUseCase) {

    /**
     * Failed results from the use case's flow are dropped, so the value only changes on success.
     */
    val employeesType: LiveData<OrganizationEmployeesType> =
        getOrganizationEmployeesTypeUseCase(GetOrganizationEmployeesTypeUseCase.Params()).mapNotNull { it.getValueOrNull() }.asLiveData()

    private val _closeFragment = ActionLiveData<Boolean>()
    val closeFragment: LiveData<Boolean> = _closeFragment

    /**
     * Does not call the base method, so messageSent never fires here and the base fragment's
     * finish and reload steps do not run; closeFragment fires instead.
     */
    override fun onSent() {
        _closeFragment.value = true
    }
}
