package com.renvirix.presentation.screen.deepLinks.main

import android.net.Uri
import androidx.lifecycle.viewModelScope
import com.renvirix.domain.auth.HasAccessToClassUseCase
import com.renvirix.domain.model.getValueOrNull
import com.renvirix.presentation.base.viewmodel.ActionLiveData
import com.renvirix.presentation.base.viewmodel.BaseViewModel
import com.renvirix.presentation.model.main.PushIntent

/**
 * Routes a link. The app's own links (https://LINK_HOST/app, with a classId or pupilId query
 * parameter) open that class or child when the user has it, else tell there is no access; one
 * without either opens the home screen. Other links go to the browser.
 */
class DeepLinksViewModel(private val hasAccessToClassUseCase: HasAccessToClassUseCase) : BaseViewModel() {

    val browserLinkAction = ActionLiveData<Uri>()
    val homeScreenAction = ActionLiveData<Any>()
    val mainScreenAction = ActionLiveData<PushIntent>()
    val noAccessToClass = ActionLiveData<Any>()

    fun checkLink(uri: Uri) {
        if (uri.host != LINK_HOST || uri.pathSegments.firstOrNull() != LINK_PATH) return browserLinkAction.setValue(uri)
        val classId = uri.getQueryParameter("classId")
        val childId = uri.getQueryParameter("pupilId")
        if (classId == null && childId == null) return homeScreenAction.setValue(Any())
        showProgressLiveData.value = true
        hasAccessToClassUseCase(viewModelScope, HasAccessToClassUseCase.Params(classId, childId)) {
            showProgressLiveData.value = false
            if (it.getValueOrNull() == true) mainScreenAction.value = PushIntent(classId = classId, childId = childId)
            else noAccessToClass.value = Any()
        }
    }

    companion object {
        const val LINK_HOST = "school.example"
        const val LINK_PATH = "app"
    }
}
