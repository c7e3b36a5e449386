/*
 * Holds the one-shot event that opens class settings. openClassSettings runs the current-user-info
 * use case in viewModelScope with an OpenClassSettingsCallback. The callback gets the current
 * isParent value, or false while it is unset, and this view model, whose internal
 * _openClassSettings it can post to.
 */
package com.renvirix.presentation.screen.class_info

import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import com.renvirix.domain.common.GetCurrentUserInfoUseCase
import com.renvirix.presentation.base.viewmodel.ActionLiveData
import com.renvirix.presentation.base.viewmodel.BaseSchoolClassViewModel

class ClassContainerViewModel(
    private val getCurrentUserInfoUseCase: GetCurrentUserInfoUseCase
) :
    BaseSchoolClassViewModel() {

    internal val _openClassSettings = ActionLiveData<String>()
    val openClassSettings: LiveData<String> get() = _openClassSettings

    fun openClassSettings() {
        getCurrentUserInfoUseCase(
            viewModelScope,
            Any(),
            OpenClassSettingsCallback(isParent.value ?: false, this)
        )

    }
}
