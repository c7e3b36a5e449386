package com.renvirix.presentation.screen.deepLinks.main

import android.net.Uri
import android.os.Build
import androidx.lifecycle.viewModelScope
import com.renvirix.BuildConfig
import com.renvirix.data.entities.PortfolioParams
import com.renvirix.data.helpers.ExpirationHelper
import com.renvirix.domain.auth.CheckTokenUseCase
import com.renvirix.domain.auth.GetUntisLoginDataUseCase
import com.renvirix.domain.auth.HasAccessToClassUseCase
import com.renvirix.domain.foxdrive.GetFoxDriveSharedFileNameUseCase
import com.renvirix.domain.model.Result
import com.renvirix.domain.model.getValueOrNull
import com.renvirix.presentation.base.viewmodel.ActionLiveData
import com.renvirix.presentation.base.viewmodel.BaseViewModel
import com.renvirix.presentation.model.expiration.ExpirationScreen
import com.renvirix.presentation.model.foxdrive.DownloadInfo
import com.renvirix.presentation.model.main.DeepLinkData
import com.renvirix.presentation.model.main.PortfolioDeepLink
import com.renvirix.presentation.model.main.PromoDeepLink
import com.renvirix.presentation.model.main.PushIntent
import kotlinx.coroutines.launch

/**
 * Routes a link. The app's own links (https://LINK_HOST/app) need a session: a promo link
 * (classId, pupilId, token) or a portfolio link (classId, childId, folderId, token) opens that
 * class or child when the user has it and its plan lets the inventory open it, else tells there
 * is no access; one without a class or child opens the home screen. https://LINK_HOST/untis
 * (school, lessonId) signs in at Untis. A drive's share link (https://LINK_HOST/drive/shared/<id>)
 * downloads the shared file from the backend into Downloads, under the name the backend gives it,
 * with the storage permission below Android 10 (the settings dialog after a refusal). Other links
 * go to the browser.
 */
class DeepLinksViewModel(
    private val checkTokenUseCase: CheckTokenUseCase,
    private val hasAccessToClassUseCase: HasAccessToClassUseCase,
    private val getUntisLoginDataUseCase: GetUntisLoginDataUseCase,
    private val expirationHelper: ExpirationHelper,
    private val getFoxDriveSharedFileNameUseCase: GetFoxDriveSharedFileNameUseCase
) : BaseViewModel() {

    val browserLinkAction = ActionLiveData<Uri>()
    val unauthorizedAction = ActionLiveData<Any>()
    val homeScreenAction = ActionLiveData<Any>()
    val mainScreenAction = ActionLiveData<PushIntent>()
    val noAccessToClass = ActionLiveData<Any>()
    val openExpirationScreenAction = ActionLiveData<ExpirationScreen>()
    val loginWithUntisUrl = ActionLiveData<String>()
    val requestDownloadPermissions = ActionLiveData<Triple<() -> Unit, () -> Unit, () -> Unit>>()
    val onOpenApplicationSettings = ActionLiveData<Pair<() -> Unit, () -> Unit>>()
    val downloadAction = ActionLiveData<DownloadInfo>()
    val closeAction = ActionLiveData<Any>()

    fun checkLink(uri: Uri) {
        if (uri.host == LINK_HOST && uri.path.orEmpty().startsWith(SHARED_PATH)) return downloadSharedFile(uri)
        val path = uri.pathSegments.firstOrNull()
        if (uri.host != LINK_HOST || (path != LINK_PATH && path != UNTIS_PATH)) return browserLinkAction.setValue(uri)
        viewModelScope.launch {
            showProgressLiveData.value = true
            if (path == UNTIS_PATH) loginWithUntis(uri) else openAppLink(uri.toDeepLink())
            showProgressLiveData.value = false
        }
    }

    fun loginSsoCompleted() = homeScreenAction.setValue(Any())

    private fun downloadSharedFile(uri: Uri) {
        val id = uri.lastPathSegment!!
        val download: () -> Unit = {
            viewModelScope.launch {
                val name = getFoxDriveSharedFileNameUseCase(id).getValueOrNull() ?: id
                downloadAction.value = DownloadInfo(BuildConfig.API_URL + uri.path!!.drop(1), emptyList(), name)
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) return download()
        val refused = { onOpenApplicationSettings.value = download to { closeAction.setValue(Any()) } }
        requestDownloadPermissions.value = Triple(download, refused, refused)
    }

    private suspend fun loginWithUntis(uri: Uri) {
        val params = GetUntisLoginDataUseCase.Params(uri.getQueryParameter("school").orEmpty(), uri.getQueryParameter("lessonId").orEmpty())
        getUntisLoginDataUseCase(params).getValueOrNull()?.let { loginWithUntisUrl.value = it.url } ?: homeScreenAction.setValue(Any())
    }

    private suspend fun openAppLink(link: DeepLinkData) {
        if (checkTokenUseCase(CheckTokenUseCase.Params()) is Result.Failure.MobileServiceError) return unauthorizedAction.setValue(Any())
        val push = when (link) {
            is PromoDeepLink -> PushIntent(classId = link.classId, childId = link.pupilId, token = link.token)
            is PortfolioDeepLink -> PushIntent(portfolioParams = PortfolioParams(link.folderId), classId = link.classId, childId = link.childId, token = link.token)
        }
        val inventoryId = push.childId ?: push.classId ?: return homeScreenAction.setValue(Any())
        if (hasAccessToClassUseCase(HasAccessToClassUseCase.Params(push.classId, push.childId)).getValueOrNull() != true) {
            return noAccessToClass.setValue(Any())
        }
        // The inventory's check: an expired or invalid school's class is not opened.
        val expirationScreen = expirationHelper.checkSchool(inventoryId)
        if (expirationScreen != null && ExpirationHelper.isBlocking(expirationScreen)) {
            openExpirationScreenAction.value = expirationScreen
        } else {
            mainScreenAction.value = push
        }
    }

    private fun Uri.toDeepLink(): DeepLinkData {
        val folderId = getQueryParameter("folderId") ?: return PromoDeepLink(getQueryParameter("classId"), getQueryParameter("pupilId"), getQueryParameter("token"))
        return PortfolioDeepLink(getQueryParameter("classId"), getQueryParameter("childId"), folderId, getQueryParameter("token"))
    }

    companion object {
        const val LINK_HOST = "school.example"
        const val LINK_PATH = "app"
        const val UNTIS_PATH = "untis"
        const val SHARED_PATH = "/drive/shared/"
    }
}
