/*
 * Keeps a stack of folder ids opened from the root and loads the top one, or the root when the
 * stack is empty, publishing its items, its name and whether it is the root. openFolder pushes an
 * id and onBackPressed pops one; going back from the root asks the screen to return to where it
 * started. A move is refused at the root and in the source folder. Otherwise the move runs with
 * the UI disabled, and its result becomes success or one of several failure actions.
 */
package com.renvirix.presentation.screen.foxdrive.folder.moveto

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.renvirix.data.source.ApiErrors
import com.renvirix.domain.foxdrive.GetFoxDriveFolderUseCase
import com.renvirix.domain.foxdrive.MoveFoxDriveFileUseCase
import com.renvirix.domain.model.Result
import com.renvirix.presentation.base.viewmodel.ActionLiveData
import com.renvirix.presentation.base.viewmodel.BaseViewModel
import com.renvirix.presentation.base.viewmodel.ConflatedJob
import com.renvirix.presentation.model.foxdrive.FoxDriveItem
import kotlinx.coroutines.launch

/**
 * Walks the drive's folders from the root to pick where a file goes, and moves it there.
 */
class FoxDriveMoveToViewModel(
    private val fileId: String?,
    private val sourceFolderId: String?,
    private val getFolderUseCase: GetFoxDriveFolderUseCase,
    private val moveFileUseCase: MoveFoxDriveFileUseCase
) : BaseViewModel() {

    class FolderInfo(val id: String, val name: String?)

    private val driveItemsLiveData = MutableLiveData<List<FoxDriveItem>>()
    private val disableUILiveData = MutableLiveData<Boolean>()
    private val isRootFolderLiveData = MutableLiveData<Boolean>()
    private val folderInfoLiveData = MutableLiveData<FolderInfo?>()

    val driveItems: LiveData<List<FoxDriveItem>> = driveItemsLiveData
    val disableUI: LiveData<Boolean> = disableUILiveData
    val isRootFolder: LiveData<Boolean> = isRootFolderLiveData
    val folderInfo: LiveData<FolderInfo?> = folderInfoLiveData
    val returnBackActionWithSuccess = ActionLiveData<Any>()
    val returnToStartFolderAction = ActionLiveData<Any>()
    val failureSameFolder = ActionLiveData<Any>()
    val failureSameFileName = ActionLiveData<Any>()
    val failureEditDestinationFolder = ActionLiveData<Any>()
    val failureAnotherErrors = ActionLiveData<Any>()

    /** The folders opened from the root; the last is shown. */
    private val path = mutableListOf<String>()
    private val loadJob = ConflatedJob()

    fun onRefresh() {
        // Read before launching, so the folder loaded is the one on top of the path when the call
        // was made.
        val folderId = path.lastOrNull()
        loadJob += viewModelScope.launch {
            showProgressLiveData.value = true
            when (val result = getFolderUseCase(GetFoxDriveFolderUseCase.Params(folderId))) {
                is Result.Success -> {
                    // These are updated only on success, so a failed load leaves the previous
                    // folder's header and items in place.
                    isRootFolderLiveData.value = folderId == null
                    folderInfoLiveData.value = folderId?.let { FolderInfo(it, result.value.name) }
                    driveItemsLiveData.value = result.value.items
                }
                is Result.Failure<*> -> failureAnotherErrors.value = Any()
            }
            showProgressLiveData.value = false
        }
    }

    fun openFolder(id: String) {
        path += id
        onRefresh()
    }

    fun onBackPressed() {
        if (path.isEmpty()) {
            returnToStartFolderAction.value = Any()
        } else {
            path.removeAt(path.lastIndex)
            onRefresh()
        }
    }

    fun moveToFolder() {
        // At the root there is no destination id, so nothing happens.
        val folderId = path.lastOrNull() ?: return
        // Example: for a file from folder a, with the path at [a], failureSameFolder fires and no
        // request is sent.
        if (folderId == sourceFolderId) {
            failureSameFolder.value = Any()
            return
        }
        viewModelScope.launch {
            disableUILiveData.value = true
            // A null file id is sent as an empty string.
            val result = moveFileUseCase(MoveFoxDriveFileUseCase.Params(fileId.orEmpty(), folderId))
            disableUILiveData.value = false
            when {
                result is Result.Success -> returnBackActionWithSuccess.value = Any()
                // Only the service errors ALREADY_EXISTS and NO_ACCESS get their own actions; any
                // other failure type or message goes to failureAnotherErrors.
                result is Result.Failure.MobileServiceError && result.errorMsg == ApiErrors.ALREADY_EXISTS -> failureSameFileName.value = Any()
                result is Result.Failure.MobileServiceError && result.errorMsg == ApiErrors.NO_ACCESS -> failureEditDestinationFolder.value = Any()
                else -> failureAnotherErrors.value = Any()
            }
        }
    }
}
