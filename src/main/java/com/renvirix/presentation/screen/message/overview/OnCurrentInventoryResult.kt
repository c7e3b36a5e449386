/*
 * Routes the current inventory result: a successful non-null value fills the pupil, school,
 * employee-type and participants-type LiveData and reloads messages, while a failure or null value
 * posts an unauthorized error event.
 */
package com.renvirix.presentation.screen.message.overview

import com.renvirix.app.SchoolFoxApplication
import com.renvirix.data.events.UnauthorizedErrorEvent
import com.renvirix.domain.model.CurrentInventory
import com.renvirix.domain.model.Result

internal suspend fun MessagesViewModel.onCurrentInventoryResult(result: Result<CurrentInventory?>) {
    val inventory = (result as? Result.Success)?.value
    if (inventory != null) {
        // Missing ids are stored as empty strings, not null.
        pupilIdLiveData.value = inventory.pupilId.orEmpty()
        schoolIdLiveData.value = inventory.schoolId.orEmpty()
        employeeTypeLiveData.value = inventory.employeesType
        participantsTypeLiveData.value = inventory.participantsType
        loadMessagesForNewClass()
        return
    }
    SchoolFoxApplication.getEventBus().post(UnauthorizedErrorEvent())
}
