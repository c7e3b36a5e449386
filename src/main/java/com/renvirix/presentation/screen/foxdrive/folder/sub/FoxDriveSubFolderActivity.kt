/*
 * Shows one drive folder with the shared main folder view model, created for the folder id from
 * the intent. The view model's one-shot actions become bottom sheets, dialogs and other screens.
 * Tapping a row opens another instance of this activity for that item, so the back stack follows
 * the path. The folder is refreshed on every resume, and again when the move screen returns.
 */
package com.renvirix.presentation.screen.foxdrive.folder.sub

import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvirix.R
import com.renvirix.common.extension.color
import com.renvirix.presentation.adapter.foxdrive.FoxDriveItemsAdapter
import com.renvirix.presentation.base.activity.LocalizationActivity
import com.renvirix.presentation.base.viewmodel.observeBaseActions
import com.renvirix.presentation.dialog.ActionFoxDriveBottomSheetDialog
import com.renvirix.presentation.model.foxdrive.Action
import com.renvirix.presentation.model.foxdrive.FoxDriveItem
import com.renvirix.presentation.model.foxdrive.WebFeature
import com.renvirix.presentation.screen.downloadfolder.DownloadCheckEmailActivity
import com.renvirix.presentation.screen.foxdrive.folder.edit.EditFolderFoxDriveActivity
import com.renvirix.presentation.screen.foxdrive.folder.main.FoxDriveMainFolderViewModel
import com.renvirix.presentation.screen.foxdrive.folder.moveto.FoxDriveMoveToActivity
import com.renvirix.presentation.screen.foxdrive.folder.share.ShareFolderLinkActivity
import com.renvirix.presentation.screen.foxdrive.folder.simpleScreen
import com.renvirix.ui.activities.FeatureOnlyForWebActivity_
import com.renvirix.ui.dividers.ExtendedDividerItemDecoration
import com.renvirix.utils.DialogUtils
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

/**
 * A folder of the class drive below the root: its items, a folder opens; an item offers the actions it offers
 * at the root, and a file can be moved.
 */
class FoxDriveSubFolderActivity : LocalizationActivity() {

    /**
     * Lazy so the intent is read only after the activity is attached; reading it while the object
     * is being constructed would fail.
     */
    private val folderId by lazy { intent.getStringExtra(EXTRA_STARTING_FOLDER_ID) }
    private val viewModel by viewModel<FoxDriveMainFolderViewModel> { parametersOf(folderId) }
    /**
     * One dialog instance serves every item; its buttons and callback are set again before each
     * show.
     */
    private val actionsDialog = ActionFoxDriveBottomSheetDialog.newInstance()
    /**
     * Registered as a property so it exists before the activity starts, as the result API
     * requires. Any result, whether success or cancel, triggers a refresh.
     */
    private val moveFile = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { viewModel.onRefresh() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val list = RecyclerView(this).apply {
            // The id lets the list's scroll state be saved and restored with the view hierarchy.
            id = R.id.rv_items
            layoutManager = LinearLayoutManager(context)
            addItemDecoration(ExtendedDividerItemDecoration(color(R.color.colorBasicMidBluishGrey), 2f))
        }
        val toolbar = simpleScreen(intent.getStringExtra(EXTRA_STARTING_FOLDER_NAME), list)
        viewModel.observeBaseActions(this) { this }
        viewModel.folderName.observe(this) { toolbar.title = it }
        // The adapter takes the parent flag when it is built, so it is rebuilt when the flag
        // changes. The current items are resubmitted at once so the list does not go blank.
        viewModel.isParent.observe(this) { isParent ->
            list.adapter = FoxDriveItemsAdapter(listener, isParent).apply { submitList(viewModel.driveItems.value) }
        }
        // Until the parent flag arrives there is no adapter; the items wait in the LiveData and
        // are submitted when it is built.
        viewModel.driveItems.observe(this) { (list.adapter as? FoxDriveItemsAdapter)?.submitList(it) }
        viewModel.showMoreActionsAction.observe(this) { item ->
            actionsDialog.changeButtonsVisibility(item.isFolder, item.isFile, item.isRealFile, item.isSharingAllowed, true, false, item.isParent, item.accessType)
            actionsDialog.setCallback { viewModel.onItemActionSelected(item, it) }
            actionsDialog.show(supportFragmentManager, "ActionFoxDriveBottomSheetDialog")
        }
        // This folder is passed as the source, so picking the same folder on the move screen is
        // refused there.
        viewModel.moveFileAction.observe(this) { moveFile.launch(FoxDriveMoveToActivity.newIntent(this, folderId, it.id, it.name)) }
        viewModel.navigateToDownloadAll.observe(this) { it?.let { startActivity(DownloadCheckEmailActivity.newIntent(this, it.id, it.name, true)) } }
        viewModel.navigateToShareGenerateLink.observe(this) { startActivity(ShareFolderLinkActivity.newIntent(this, it.id, it.parentItemId, it.pupilId)) }
        // The feature sent depends only on whether the web feature is the folder edit.
        viewModel.featureOnlyForWebAction.observe(this) { FeatureOnlyForWebActivity_.intent(this).feature(if (it == WebFeature.EDIT_FOLDER) 5 else 4).start() }
        viewModel.editFolderAction.observe(this) { startActivity(EditFolderFoxDriveActivity.newIntent(this, it.id, it.parentId)) }
        viewModel.showDeleteConfirmationAction.observe(this) { item ->
            DialogUtils.createAndShowDialog(
                this, getString(R.string.delete), getString(R.string.fox_drive_confirm_folder_delete), R.string.delete, R.string.cancel,
                object : DialogUtils.YesNoListener {
                    override fun onPositiveButtonClick() = true.also { viewModel.onDeleteItem(item) }
                }
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first, so the folder loads when shown and reloads
        // after the rename, share or download screens close.
        viewModel.onRefresh()
    }

    /**
     * Property initializers run during construction, before onCreate, so the adapter built in the
     * parent-flag observer always gets this listener.
     */
    private val listener = object : FoxDriveItemsAdapter.Listener {
        override fun onItemClicked(item: FoxDriveItem) {
            // Opens another instance of this screen with the item's id and name; the toolbar shows
            // that name until the folder's own name loads.
            startActivity(
                Intent(this@FoxDriveSubFolderActivity, FoxDriveSubFolderActivity::class.java)
                    .putExtra(EXTRA_STARTING_FOLDER_ID, item.id)
                    .putExtra(EXTRA_STARTING_FOLDER_NAME, item.name)
            )
        }

        override fun onMoreActionsClicked(item: FoxDriveItem) = viewModel.onMoreActionsClicked(item)
        // These row shortcuts go through the same action handling as the bottom sheet, so edit,
        // rename and delete behave the same from both.
        override fun onEditClicked(item: FoxDriveItem) = viewModel.onItemActionSelected(item, Action.EDIT)
        override fun onRenameClicked(item: FoxDriveItem) = viewModel.onItemActionSelected(item, Action.RENAME)
        override fun onDeleteItem(item: FoxDriveItem) = viewModel.onItemActionSelected(item, Action.DELETE)
    }

    companion object {
        const val EXTRA_STARTING_FOLDER_ID = "EXTRA_STARTING_FOLDER_ID"
        const val EXTRA_STARTING_FOLDER_NAME = "EXTRA_STARTING_FOLDER_NAME"
    }
}
