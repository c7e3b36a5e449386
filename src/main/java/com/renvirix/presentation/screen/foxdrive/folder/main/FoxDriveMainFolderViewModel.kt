/*
 * Loads a drive folder (the root when the id is null) and publishes its name, items, storage,
 * access and placeholder state as LiveData. List and menu events become one-shot actions that the
 * screen turns into dialogs and navigation. The sort type is read before the folder, so the items
 * arrive already sorted. The unsorted items are kept, so choosing another order re-sorts them
 * without a reload. Deleting an item reports any failure and then reloads the folder.
 */
package com.renvirix.presentation.screen.foxdrive.folder.main

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.renvirix.R
import com.renvirix.data.enums.OrganizationEmployeesType
import com.renvirix.data.enums.SortType
import com.renvirix.domain.foxdrive.DeleteFoxDriveItemUseCase
import com.renvirix.domain.foxdrive.GetFoxDriveFolderUseCase
import com.renvirix.domain.foxdrive.GetFoxDriveSortTypeUseCase
import com.renvirix.domain.foxdrive.SetFoxDriveSortTypeUseCase
import com.renvirix.domain.model.Result
import com.renvirix.domain.model.getValueOrNull
import com.renvirix.domain.schoolclass.GetOrganizationEmployeesTypeUseCase
import com.renvirix.presentation.base.viewmodel.ActionLiveData
import com.renvirix.presentation.base.viewmodel.BaseSchoolClassViewModel
import com.renvirix.presentation.base.viewmodel.ConflatedJob
import com.renvirix.presentation.base.viewmodel.DialogInfo
import com.renvirix.presentation.model.foxdrive.Action
import com.renvirix.presentation.model.foxdrive.AccessType
import com.renvirix.presentation.model.foxdrive.FolderInfo
import com.renvirix.presentation.model.foxdrive.FoxDriveItem
import com.renvirix.presentation.model.foxdrive.StorageSize
import com.renvirix.presentation.model.foxdrive.WebFeature
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * A folder of the class drive (the root when folderId is null): its items in the chosen order, the storage or
 * read-only label, and what the item actions lead to.
 */
class FoxDriveMainFolderViewModel(
    val folderId: String?,
    private val getFolderUseCase: GetFoxDriveFolderUseCase,
    private val deleteItemUseCase: DeleteFoxDriveItemUseCase,
    private val getSortTypeUseCase: GetFoxDriveSortTypeUseCase,
    private val setSortTypeUseCase: SetFoxDriveSortTypeUseCase,
    private val getEmployeesTypeUseCase: GetOrganizationEmployeesTypeUseCase
) : BaseSchoolClassViewModel() {

    /**
     * Input for the empty-state wording: the user's parent role and the organization's employees
     * type, which is null when the lookup gives no value.
     */
    class EmptyStateInfo(val isParent: Boolean, val employeesType: OrganizationEmployeesType?)

    /**
     * A null id means a new folder inside parentId; otherwise the item with that id is renamed.
     */
    class EditFolderData(val id: String?, val parentId: String?)

    private val driveItemsLiveData = MutableLiveData<List<FoxDriveItem>>()
    private val showPlaceholderLiveData = MutableLiveData<Boolean>()
    private val emptyStateInfoLiveData = MutableLiveData<EmptyStateInfo>()
    private val folderInfoLiveData = MutableLiveData<FolderInfo>()
    private val storageSizeLiveData = MutableLiveData<StorageSize?>()
    private val sortingOrderLiveData = MutableLiveData<SortType>()
    private val folderNameLiveData = MutableLiveData<String?>()

    val driveItems: LiveData<List<FoxDriveItem>> = driveItemsLiveData
    val showPlaceholder: LiveData<Boolean> = showPlaceholderLiveData
    val emptyStateInfo: LiveData<EmptyStateInfo> = emptyStateInfoLiveData
    val folderInfo: LiveData<FolderInfo> = folderInfoLiveData
    val storageSize: LiveData<StorageSize?> = storageSizeLiveData
    val sortingOrder: LiveData<SortType> = sortingOrderLiveData
    val folderName: LiveData<String?> = folderNameLiveData

    val navigateToDownloadAll = ActionLiveData<FoxDriveItem?>()
    val showMoreActionsAction = ActionLiveData<FoxDriveItem>()
    val showPopUpWindowAction = ActionLiveData<Any>()
    val showDeleteConfirmationAction = ActionLiveData<FoxDriveItem>()
    val featureOnlyForWebAction = ActionLiveData<WebFeature>()
    val navigateToShareGenerateLink = ActionLiveData<FoxDriveItem>()
    val editFolderAction = ActionLiveData<EditFolderData>()
    val moveFileAction = ActionLiveData<FoxDriveItem>()

    private val loadJob = ConflatedJob()
    /**
     * The last loaded items in server order. show only publishes sorted copies, so changing the
     * sort never loses the original order.
     */
    private var items: List<FoxDriveItem> = emptyList()

    override fun onLoad(withSync: Boolean) = onRefresh()

    override fun onRefresh() {
        loadJob += viewModelScope.launch {
            showProgressLiveData.value = true
            // When no sort type is stored, or reading it fails, the list is sorted by name
            // ascending.
            val sortType = getSortTypeUseCase(Unit).getValueOrNull() ?: SortType.NAME_ASCENDING
            sortingOrderLiveData.value = sortType
            when (val result = getFolderUseCase(GetFoxDriveFolderUseCase.Params(folderId))) {
                is Result.Success -> with(result.value) {
                    folderNameLiveData.value = name
                    show(items, sortType)
                    // Computed from the unsorted list; sorting does not change the count.
                    showPlaceholderLiveData.value = items.isEmpty()
                    // The folder is read-only exactly when its access type is READ; storage goes
                    // both into folder info and into its own LiveData.
                    folderInfoLiveData.value = FolderInfo(accessType == AccessType.READ, storage)
                    storageSizeLiveData.value = storage
                    // The wording waits for the class's record; the list does not.
                    viewModelScope.launch {
                        // Only the first emission of the flow is taken. This launch is a child of
                        // viewModelScope, not of the refresh job, so a newer refresh does not
                        // cancel it.
                        val employeesType = getEmployeesTypeUseCase(GetOrganizationEmployeesTypeUseCase.Params()).first().getValueOrNull()
                        emptyStateInfoLiveData.value = EmptyStateInfo(isParent, employeesType)
                    }
                }
                is Result.Failure<*> -> showErrorActionLiveData.value = DialogInfo(
                    if (result is Result.Failure.NetworkError) R.string.no_internet_connection else R.string.server_error_message
                )
            }
            showProgressLiveData.value = false
        }
    }

    private fun show(newItems: List<FoxDriveItem>, sortType: SortType) {
        items = newItems
        // Names are compared ignoring case; for example, apple, Banana and cherry stay in that
        // order when ascending.
        val byName = compareBy(String.CASE_INSENSITIVE_ORDER, FoxDriveItem::name)
        // Used as an expression, this when must cover every SortType value, so a new value will
        // not compile until it gets a case here.
        driveItemsLiveData.value = when (sortType) {
            SortType.NAME_ASCENDING -> newItems.sortedWith(byName)
            SortType.NAME_DESCENDING -> newItems.sortedWith(byName.reversed())
            // sortedBy is stable, so items with the same updatedAt keep their server order.
            SortType.LAST_EDITED_ASCENDING -> newItems.sortedBy { it.updatedAt }
            SortType.LAST_EDITED_DESCENDING -> newItems.sortedByDescending { it.updatedAt }
        }
    }

    fun onFabMenuClick() {
        showPopUpWindowAction.value = Any()
    }

    fun onSortingOrderSelected(sortType: SortType) {
        // The choice is saved in the background, and the list is re-sorted at once from the kept
        // items without waiting for the save.
        viewModelScope.launch { setSortTypeUseCase(sortType) }
        sortingOrderLiveData.value = sortType
        show(items, sortType)
    }

    fun onAddFolderClicked() {
        editFolderAction.value = EditFolderData(null, folderId)
    }

    fun onMoreActionsClicked(item: FoxDriveItem) {
        showMoreActionsAction.value = item
    }

    fun onItemActionSelected(item: FoxDriveItem, action: Action) {
        when (action) {
            Action.DOWNLOAD_ALL -> navigateToDownloadAll.value = item
            Action.SHARE -> navigateToShareGenerateLink.value = item
            Action.MOVE -> moveFileAction.value = item
            Action.EDIT -> featureOnlyForWebAction.value = if (item.isFolder) WebFeature.EDIT_FOLDER else WebFeature.EDIT_FILE
            // Rename passes the item's own parent, not this folder's id.
            Action.RENAME -> editFolderAction.value = EditFolderData(item.id, item.parentItemId)
            Action.DELETE -> showDeleteConfirmationAction.value = item
        }
    }

    fun onDeleteItem(item: FoxDriveItem) {
        viewModelScope.launch {
            val result = deleteItemUseCase(DeleteFoxDriveItemUseCase.Params(item.id))
            if (result is Result.Failure<*>) showErrorActionLiveData.value = DialogInfo(R.string.server_error_message)
            // Reloads after success and after failure alike, so the list always reflects the
            // server's current state.
            onRefresh()
        }
    }
}
