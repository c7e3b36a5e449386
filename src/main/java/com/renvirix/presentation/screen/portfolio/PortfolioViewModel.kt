package com.renvirix.presentation.screen.portfolio

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.renvirix.R
import com.renvirix.data.entities.PortfolioStatusClass
import com.renvirix.data.entities.PortfolioUserInfo
import com.renvirix.domain.model.getValueOrNull
import com.renvirix.domain.portfolio.GetPortfolioFolderItemsUseCase
import com.renvirix.domain.portfolio.GetPortfolioItemUseCase
import com.renvirix.domain.portfolio.GetPortfolioStatusClassUseCase
import com.renvirix.domain.portfolio.GetPortfolioUserInfoFlowUseCase
import com.renvirix.domain.portfolio.GetPortfolioUserInfoUseCase
import com.renvirix.presentation.base.viewmodel.BaseViewModel
import com.renvirix.presentation.base.viewmodel.ConflatedJob
import com.renvirix.presentation.base.viewmodel.DialogInfo
import com.renvirix.presentation.model.portfolio.PortfolioDriveItem
import kotlinx.coroutines.launch

/**
 * The portfolio sub-tab: the user's portfolio folder (the class's for a teacher, the child's for a
 * parent) and the folders opened in it, or, while the class has none, its activation.
 */
class PortfolioViewModel(
    getPortfolioUserInfoFlowUseCase: GetPortfolioUserInfoFlowUseCase,
    private val getPortfolioUserInfoUseCase: GetPortfolioUserInfoUseCase,
    private val getPortfolioStatusClassUseCase: GetPortfolioStatusClassUseCase,
    private val getPortfolioFolderItemsUseCase: GetPortfolioFolderItemsUseCase,
    private val getPortfolioItemUseCase: GetPortfolioItemUseCase,
) : BaseViewModel() {

    /** The user and the class's status while the portfolio is to be activated; else null. */
    val activation = MutableLiveData<Pair<PortfolioUserInfo, PortfolioStatusClass>?>()

    /** The folders opened, from the portfolio's own folder down. */
    val folders = MutableLiveData<List<PortfolioDriveItem>>()
    val items = MutableLiveData<List<PortfolioDriveItem>>()
    private val loading = ConflatedJob()

    /** The folder a portfolio link names, opened below the portfolio's own folder once that is known. */
    private var linkedFolder: PortfolioDriveItem? = null

    val rootFolderId: String? get() = folders.value?.firstOrNull()?.id
    val folderId: String? get() = folders.value?.lastOrNull()?.id

    init {
        viewModelScope.launch {
            getPortfolioUserInfoFlowUseCase.execute(GetPortfolioUserInfoFlowUseCase.Params()).collect { load(it) }
        }
    }

    /**
     * Loads the status again, as once the portfolio is activated.
     */
    fun onRefresh() {
        viewModelScope.launch {
            getPortfolioUserInfoUseCase(GetPortfolioUserInfoUseCase.Params()).getValueOrNull()?.let { load(it) }
        }
    }

    private suspend fun load(info: PortfolioUserInfo) {
        val status = getPortfolioStatusClassUseCase(GetPortfolioStatusClassUseCase.Params(info.schoolId, info.classId, info.pupilId))
            .getValueOrNull() ?: return run { showErrorActionLiveData.value = DialogInfo(R.string.server_error_message) }
        val root = status.portfoliosFolderId
        activation.value = (info to status).takeIf { root.isNullOrEmpty() }
        if (!root.isNullOrEmpty()) openRoot(PortfolioDriveItem(root, isFolder = true))
    }

    fun openLinkedFolder(folderId: String) = viewModelScope.launch {
        linkedFolder = getPortfolioItemUseCase(GetPortfolioItemUseCase.Params(folderId)).getValueOrNull()
        folders.value?.let { openRoot(it.first()) }
    }

    private fun openRoot(root: PortfolioDriveItem) {
        openFolders(listOfNotNull(root, linkedFolder?.takeIf { it.id != root.id }))
        linkedFolder = null
    }

    fun openFolder(folder: PortfolioDriveItem) = openFolders(folders.value.orEmpty() + folder)

    /**
     * Up one folder; nothing at the portfolio's own folder.
     */
    fun onBack() {
        folders.value?.takeIf { it.size > 1 }?.let { openFolders(it.dropLast(1)) }
    }

    fun reloadFolder() {
        folders.value?.let { openFolders(it) }
    }

    private fun openFolders(opened: List<PortfolioDriveItem>) {
        folders.value = opened
        loading += viewModelScope.launch {
            val result = getPortfolioFolderItemsUseCase(GetPortfolioFolderItemsUseCase.Params(opened.last().id)).getValueOrNull()
            if (result == null) showErrorActionLiveData.value = DialogInfo(R.string.server_error_message) else items.value = result
        }
    }
}
