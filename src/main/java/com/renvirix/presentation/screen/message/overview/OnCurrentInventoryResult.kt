package com.renvirix.presentation.screen.message.overview

import com.renvirix.app.SchoolFoxApplication
import com.renvirix.data.events.UnauthorizedErrorEvent
import com.renvirix.domain.model.CurrentInventory
import com.renvirix.domain.model.Result

private suspend fun MessagesViewModel.onCurrentInventoryResult(result: Result<CurrentInventory>) {
    // A success that carries a null inventory is handled like a failure and posts the unauthorized
    // event.
    if (result is Result.Success && result.value != null) {
        // Missing ids are stored as empty strings, not null.
        pupilIdLiveData.value = result.value.pupilId.orEmpty()
        schoolIdLiveData.value = result.value.schoolId.orEmpty()
        employeeTypeLiveData.value = result.value.employeesType
        participantsTypeLiveData.value = result.value.participantsType
        loadMessagesForNewClass()
        return
    }
    SchoolFoxApplication.getEventBus().post(UnauthorizedErrorEvent())
}
