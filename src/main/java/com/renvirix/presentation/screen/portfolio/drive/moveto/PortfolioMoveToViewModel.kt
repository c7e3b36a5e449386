/*
 * Browses a portfolio's folder tree, starting at rootFolderId, and moves fileId into the folder
 * being shown. folderId tracks the open folder. openFolder and onBackPressed change it and then
 * call onRefresh, which loads the folder and its items and publishes them. moveToFolder sends the
 * file to the current folder and maps the outcome to exactly one of the one-shot actions, which
 * the screen observes.
 */
package com.renvirix.presentation.screen.portfolio.drive.moveto

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.renvirix.domain.model.Result
import com.renvirix.domain.model.getValueOrNull
import com.renvirix.domain.portfolio.GetPortfolioFolderItemsUseCase
import com.renvirix.domain.portfolio.GetPortfolioItemUseCase
import com.renvirix.domain.portfolio.MovePortfolioFileUseCase
import com.renvirix.presentation.base.viewmodel.ActionLiveData
import com.renvirix.presentation.base.viewmodel.BaseViewModel
import com.renvirix.presentation.base.viewmodel.ConflatedJob
import com.renvirix.presentation.model.portfolio.PortfolioDriveItem
import kotlinx.coroutines.launch

/**
 * Picks a folder of the portfolio, from its root folder down, and moves the file there.
 */
class PortfolioMoveToViewModel(
    private val rootFolderId: String?,
    private val sourceFolderId: String?,
    private val fileId: String?,
    private val getPortfolioItemUseCase: GetPortfolioItemUseCase,
    private val getPortfolioFolderItemsUseCase: GetPortfolioFolderItemsUseCase,
    private val movePortfolioFileUseCase: MovePortfolioFileUseCase,
) : BaseViewModel() {

    /**
     * A null root becomes an empty id. Then folderId == rootFolderId compares "" with null, so
     * isRootFolder is false even at the start.
     */
    private var folderId = rootFolderId.orEmpty()
    private val loading = ConflatedJob()

    val isRootFolder = MutableLiveData<Boolean>()
    val driveItems = MutableLiveData<List<PortfolioDriveItem>>()
    val currentItem = MutableLiveData<PortfolioDriveItem?>()
    val returnToStartFolderAction = ActionLiveData<Any>()
    val returnBackActionWithSuccess = ActionLiveData<Any>()
    val failureSameFolder = ActionLiveData<Any>()
    val failureSameFileName = ActionLiveData<Any>()
    val failureEditDestinationFolder = ActionLiveData<Any>()
    val failureAnotherErrors = ActionLiveData<Any>()

    fun onRefresh() {
        isRootFolder.value = folderId == rootFolderId
        showProgressLiveData.value = true
        // The folder and its items are fetched one after the other inside the same coroutine.
        loading += viewModelScope.launch {
            val folder = getPortfolioItemUseCase(GetPortfolioItemUseCase.Params(folderId)).getValueOrNull()
            val items = getPortfolioFolderItemsUseCase(GetPortfolioFolderItemsUseCase.Params(folderId)).getValueOrNull()
            showProgressLiveData.value = false
            // If either call fails, nothing is published. currentItem and driveItems keep the
            // previous folder's values, and the generic error action fires.
            if (folder == null || items == null) {
                failureAnotherErrors.value = Any()
                return@launch
            }
            currentItem.value = folder
            driveItems.value = items
        }
    }

    fun openFolder(id: String) {
        folderId = id
        onRefresh()
    }

    /**
     * Up one folder; at the root folder the screen is left.
     */
    fun onBackPressed() {
        // currentItem holds the last successful load, so after a failed load this is the parent of
        // the folder shown earlier.
        val parentId = currentItem.value?.parentId
        // At the root, or when the folder has no parent, the screen is left instead of going up a
        // level.
        if (folderId == rootFolderId || parentId == null) returnToStartFolderAction.value = Any() else openFolder(parentId)
    }

    fun moveToFolder() {
        // Moving into the folder the file is already in is refused locally, without a request.
        if (folderId == sourceFolderId) {
            failureSameFolder.value = Any()
            return
        }
        showProgressLiveData.value = true
        viewModelScope.launch {
            val result = movePortfolioFileUseCase(MovePortfolioFileUseCase.Params(fileId.orEmpty(), folderId))
            showProgressLiveData.value = false
            // The when expression picks the action and the trailing .value = Any() fires it. A
            // MobileServiceError with code 409 goes to failureSameFileName and one with 403 to
            // failureEditDestinationFolder. Every other failure goes to failureAnotherErrors.
            when {
                result is Result.Success -> returnBackActionWithSuccess
                (result as? Result.Failure.MobileServiceError)?.errorCode == 409 -> failureSameFileName
                (result as? Result.Failure.MobileServiceError)?.errorCode == 403 -> failureEditDestinationFolder
                else -> failureAnotherErrors
            }.value = Any()
        }
    }
}
