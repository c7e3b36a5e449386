/*
 * Takes the result of reading the current user's info and writes its class id into the container
 * view model's settings-opening LiveData. A failed result, a null or empty class id, or a parent
 * user writes nothing.
 */
package com.renvirix.presentation.screen.class_info

import com.renvirix.domain.common.GetCurrentUserInfoUseCase
import com.renvirix.domain.model.Result
import com.renvirix.domain.model.getValueOrNull

/**
 * Asks to open the settings of the user's class; parents have none.
 */
class OpenClassSettingsCallback(
    private val isParent: Boolean,
    private val viewModel: ClassContainerViewModel
) : (Result<GetCurrentUserInfoUseCase.UserInfo>) -> Unit {

    override fun invoke(result: Result<GetCurrentUserInfoUseCase.UserInfo>) {
        val classId = result.getValueOrNull()?.schoolClassId
        if (!isParent && !classId.isNullOrEmpty()) viewModel._openClassSettings.value = classId
    }
}
