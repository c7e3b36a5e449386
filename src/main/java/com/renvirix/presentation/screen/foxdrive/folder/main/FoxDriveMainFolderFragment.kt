/*
 * Shows the drive's top-level folder list and turns view model LiveData into UI state, with user
 * actions going back to the view model or opening other activities. Data arrives as item lists,
 * progress and placeholder flags, storage sizes, sort order and one-shot actions, and each
 * observer renders one of them. The isParent emission drives setup: each one rebuilds the item
 * adapter and sets which popup options show. An adapter data observer switches header scrolling on
 * or off by item count. Loading runs on resume and each time the fragment becomes visible, and the
 * add-menu popup is dismissed on pause.
 */
package com.renvirix.presentation.screen.foxdrive.folder.main

import android.animation.ObjectAnimator
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import by.kirich1409.viewbindingdelegate.viewBinding
import com.renvirix.R
import com.renvirix.common.extension.FlowObserverImpl
import com.renvirix.common.extension.color
import com.renvirix.common.extension.gone
import com.renvirix.common.extension.setOnSingleClickListener
import com.renvirix.common.extension.toMegabytesFormat
import com.renvirix.common.extension.visible
import com.renvirix.common.extension.visibleOrGone
import com.renvirix.data.enums.SortType
import com.renvirix.data.helpers.StringsHelper
import com.renvirix.databinding.LayoutFoxDriveFolderBinding
import com.renvirix.presentation.adapter.foxdrive.FoxDriveItemsAdapter
import com.renvirix.presentation.dialog.ActionFoxDriveBottomSheetDialog
import com.renvirix.presentation.dialog.SortFoxDriveBottomSheetDialog
import com.renvirix.presentation.model.foxdrive.Action
import com.renvirix.presentation.model.foxdrive.FoxDriveItem
import com.renvirix.presentation.model.foxdrive.WebFeature
import com.renvirix.presentation.screen.downloadfolder.DownloadCheckEmailActivity
import com.renvirix.presentation.screen.foxdrive.folder.edit.EditFolderFoxDriveActivity
import com.renvirix.presentation.screen.foxdrive.folder.import_.ImportFolderActivity
import com.renvirix.presentation.screen.foxdrive.folder.share.ShareFolderLinkActivity
import com.renvirix.presentation.screen.foxdrive.folder.sub.FoxDriveSubFolderActivity
import com.renvirix.presentation.screen.main.BaseMainFragmentWithoutToolbar
import com.renvirix.presentation.view.FoxDrivePopUpWindow
import com.renvirix.tracking.TrackingEvent
import com.renvirix.ui.activities.FeatureOnlyForWebActivity_
import com.renvirix.ui.dividers.ExtendedDividerItemDecoration
import com.renvirix.utils.DialogUtils
import com.renvirix.utils.ViewUtils
import org.koin.androidx.viewmodel.ext.android.viewModel

class FoxDriveMainFolderFragment :
    BaseMainFragmentWithoutToolbar<FoxDriveMainFolderViewModel, LayoutFoxDriveFolderBinding>(
        R.layout.layout_fox_drive_folder
    ) {

    companion object {
        const val TAG = "FoxDriveMainFolderFragment"

        fun newInstance() = FoxDriveMainFolderFragment()
    }

    /**
     * Stays null until the first isParent emission builds it, so earlier submitList and itemCount
     * calls through the safe call do nothing.
     */
    private var adapter: FoxDriveItemsAdapter? = null
    /**
     * Built once in initViews before the observers that show it or set its storage text are
     * registered.
     */
    private var popUpWindow: FoxDrivePopUpWindow? = null

    override val viewModel by viewModel<FoxDriveMainFolderViewModel>()
    override val viewBinding by viewBinding<LayoutFoxDriveFolderBinding>()
    /**
     * One dialog instance is created with the fragment and reused for every more-actions emission;
     * its buttons and callback are reset before each show.
     */
    private val dialogFragment = ActionFoxDriveBottomSheetDialog.newInstance()

    /**
     * Refreshes on every resume, so the list reloads after returning from the sub-folder, edit,
     * share or import screens this fragment opens.
     */
    override fun onResume() {
        super.onResume()
        viewModel.onRefresh()
    }

    /**
     * Dismisses the add menu so it is not left showing while the fragment is paused.
     */
    override fun onPause() {
        super.onPause()
        popUpWindow?.dismiss()
    }

    @Suppress("DEPRECATION")
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // onLoad(true) runs every time the fragment becomes visible, not only on the first time.
        // A hidden state calls nothing.
        if (isVisibleToUser) {
            viewModel.onLoad(isVisibleToUser)
        }
    }

    /**
     * initViews must run before initViewModel because the storage and popup observers dereference
     * popUpWindow, which initViews creates.
     */
    override fun init() {
        super.init()
        initViews()
        initViewModel()
        initToolbar()
    }

    /**
     * The toolbar refresh button logs a manual-refresh tracking event, then runs the same refresh
     * as the swipe gesture.
     */
    override fun initToolbar() {
        super.initToolbar()
        toolbarBinding.ivRefresh.visible()
        toolbarBinding.ivRefresh.setOnSingleClickListener {
            trackingClient.trackEvent(TrackingEvent.Action.ManualRefreshFoxDrive)
            viewModel.onRefresh()
        }
    }

    private fun initViews() {
        viewBinding.srlRefreshItems.setOnRefreshListener {
            viewModel.onRefresh()
        }
        viewBinding.fabAddMenu.setOnClickListener {
            // The click does not open the popup itself; the view model decides and answers through
            // showPopUpWindowAction.
            viewModel.onFabMenuClick()
        }
        viewBinding.llSortingOrder.setOnSingleClickListener {
            SortFoxDriveBottomSheetDialog.newInstance { sortType: SortType ->
                viewModel.onSortingOrderSelected(sortType)
            }
                .show(childFragmentManager, "FoxDriveSortByBottomSheetDialog")
        }
        // Only the folder and import rows react; creating a folder goes through the view model,
        // import opens its activity directly with a null second argument, and every other menu
        // item is ignored.
        popUpWindow = FoxDrivePopUpWindow(requireContext()).apply {
            setListener(object : FoxDrivePopUpWindow.MenuListener {
                override fun onItemClick(item: FoxDrivePopUpWindow.MenuFoxDriveItem) {
                    when (item) {
                        FoxDrivePopUpWindow.MenuFoxDriveItem.ITEM_FOLDER -> {
                            viewModel.onAddFolderClicked()
                        }

                        FoxDrivePopUpWindow.MenuFoxDriveItem.ITEM_IMPORT_FOLDER -> {
                            startActivity(ImportFolderActivity.newIntent(requireContext(), null))
                        }

                        else -> {}
                    }
                }
            })
        }
    }

    /**
     * Runs on every isParent emission, so each emission replaces the adapter and layout manager
     * and registers dataObserver on the new adapter.
     */
    private fun initAdapter(isParent: Boolean) {
        adapter = FoxDriveItemsAdapter(object : FoxDriveItemsAdapter.Listener {
            override fun onItemClicked(item: FoxDriveItem) {
                // Opening an item passes both its id and name to the sub-folder screen.
                startActivity(
                    Intent(context, FoxDriveSubFolderActivity::class.java).apply {
                        putExtra(FoxDriveSubFolderActivity.EXTRA_STARTING_FOLDER_ID, item.id)
                        putExtra(FoxDriveSubFolderActivity.EXTRA_STARTING_FOLDER_NAME, item.name)
                    }
                )
            }

            // The view model answers through showMoreActionsAction, which shows the shared bottom
            // sheet.
            override fun onMoreActionsClicked(item: FoxDriveItem) {
                viewModel.onMoreActionsClicked(item)
            }

            // Edit, rename and delete from the row use the same onItemActionSelected path as
            // actions picked in the bottom sheet.
            override fun onEditClicked(item: FoxDriveItem) {
                viewModel.onItemActionSelected(item, Action.EDIT)
            }

            override fun onRenameClicked(item: FoxDriveItem) {
                viewModel.onItemActionSelected(item, Action.RENAME)
            }

            override fun onDeleteItem(item: FoxDriveItem) {
                viewModel.onItemActionSelected(item, Action.DELETE)
            }

        }, isParent)
        viewBinding.rvItems.layoutManager = LinearLayoutManager(context)
        // The count guard keeps repeated initAdapter calls from stacking a new divider each time.
        if (viewBinding.rvItems.itemDecorationCount == 0) viewBinding.rvItems.addItemDecoration(
            ExtendedDividerItemDecoration(
                requireContext().color(R.color.colorBasicMidBluishGrey), 2f
            )
        )
        adapter?.registerAdapterDataObserver(dataObserver)
        viewBinding.rvItems.adapter = adapter
    }

    /**
     * Each change posts the scroll check so it runs after the RecyclerView has taken the new item
     * count.
     */
    private val dataObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            super.onItemRangeInserted(positionStart, itemCount)
            viewBinding.rvItems.post {
                checkIsLayoutCanBeScrolled()
            }
            // An insert at position 0 scrolls back to the top so the new first row is visible.
            if (positionStart == 0) {
                viewBinding.rvItems.smoothScrollToPosition(0)
            }
        }

        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
            super.onItemRangeRemoved(positionStart, itemCount)
            viewBinding.rvItems.post {
                checkIsLayoutCanBeScrolled()
            }
        }

        override fun onChanged() {
            super.onChanged()
            viewBinding.rvItems.post {
                checkIsLayoutCanBeScrolled()
            }
        }
    }

    /**
     * The layoutManager check returns early if anything other than a LinearLayoutManager is set.
     * With an empty adapter, header scrolling is turned off so the empty hint stays in place. A
     * null adapter gives null, not 0, so scrolling is turned on.
     */
    private fun checkIsLayoutCanBeScrolled() {
        if (viewBinding.rvItems.layoutManager !is LinearLayoutManager) return
        if (adapter?.itemCount == 0) {
            ViewUtils.turnOffViewScrolling(viewBinding.header, viewBinding.appBarBanner)
        } else {
            ViewUtils.turnOnViewScrolling(viewBinding.header, viewBinding.appBarBanner)
        }
    }

    /**
     * Import is shown only for a non-parent. With isParent true, the menu button and the folder
     * and import rows are hidden; with false all three show. fabAdd and the file, note and link
     * rows are hidden in both cases.
     */
    private fun initPopUpWindow(isParent: Boolean) {
        val isImportOptionShown = isParent.not()
        viewBinding.fabAdd.gone()
        viewBinding.fabAddMenu.visibleOrGone(isImportOptionShown)
        popUpWindow?.rlOptionFolder?.visibleOrGone(isImportOptionShown)
        popUpWindow?.rlOptionImportFolder?.visibleOrGone(isImportOptionShown)
        popUpWindow?.rlOptionFile?.gone()
        popUpWindow?.rlOptionNote?.gone()
        popUpWindow?.rlOptionLink?.gone()
    }

    private fun initViewModel() {
        // Null emissions are skipped; the item's id and name are passed with true as the last
        // argument.
        viewModel.navigateToDownloadAll.observe(viewLifecycleOwner) {
            it?.let {
                startActivity(
                    DownloadCheckEmailActivity.newIntent(
                        requireContext(),
                        it.id,
                        it.name,
                        true
                    )
                )
            }
        }
        // The two literal false flags are passed for every item, while the other flags come from
        // the emitted data.
        viewModel.showMoreActionsAction.observe(viewLifecycleOwner) { data ->
            dialogFragment.changeButtonsVisibility(
                data.isFolder,
                data.isFile,
                data.isRealFile,
                data.isSharingAllowed,
                false,
                false,
                data.isParent,
                data.accessType
            )
            // The callback is replaced on each emission, so a chosen action applies to the item
            // from the latest emission.
            dialogFragment.setCallback { action: Action ->
                viewModel.onItemActionSelected(data, action)
            }
            dialogFragment.show(childFragmentManager, "ActionFoxDriveBottomSheetDialog")
        }
        viewModel.showPopUpWindowAction.observe(viewLifecycleOwner) {
            popUpWindow?.showPopUpWindow(viewBinding.fabAddMenu)
            viewBinding.fabAddMenu.isSelected = true
        }
        // Deletion runs only from the positive button, which returns true; the negative button
        // returns false and does nothing else.
        viewModel.showDeleteConfirmationAction.observe(viewLifecycleOwner) { item ->
            DialogUtils.createAndShowDialog(
                context,
                getString(R.string.delete),
                getString(R.string.fox_drive_confirm_folder_delete),
                R.string.delete,
                R.string.cancel,
                object : DialogUtils.YesNoListener {
                    override fun onPositiveButtonClick() = true.also { viewModel.onDeleteItem(item) }
                    override fun onNegativeButtonClick() = false
                }
            )
        }
        viewModel.featureOnlyForWebAction.observe(viewLifecycleOwner) {
            // Feature id understood by FeatureOnlyForWebActivity
            val featureOnlyForWeb = when (it) {
                // EDIT_FOLDER maps to feature 5, and every other WebFeature maps to 4.
                WebFeature.EDIT_FOLDER -> 5
                else -> 4
            }
            FeatureOnlyForWebActivity_.intent(this).feature(featureOnlyForWeb).start()
        }
        viewModel.navigateToShareGenerateLink.observe(viewLifecycleOwner) {
            // The share screen gets the item id, its parentItemId and pupilId.
            startActivity(
                ShareFolderLinkActivity.newIntent(
                    requireActivity(),
                    it.id,
                    it.parentItemId,
                    it.pupilId
                )
            )
        }
        viewModel.driveItems.observe(viewLifecycleOwner) {
            // Goes to whichever adapter isParent last built; before that the list is dropped.
            adapter?.submitList(it)
        }
        viewModel.showProgress.observe(viewLifecycleOwner) {
            viewBinding.srlRefreshItems.isRefreshing = it
        }
        viewModel.showPlaceholder.observe(viewLifecycleOwner) {
            viewBinding.clFoxDriveHint.visibleOrGone(it)
        }
        // The hint arrow shows only for a non-parent. The popup options are set before the adapter
        // is rebuilt with the same flag.
        viewModel.isParent.observe(viewLifecycleOwner) {
            viewBinding.ivHintArrow.visibleOrGone(!it)
            initPopUpWindow(isParent = it)
            initAdapter(isParent = it)
        }
        viewModel.emptyStateInfo.observe(viewLifecycleOwner) {
            // Both branches set the same icon; only the message differs, with the parent text
            // formatted using employeesType.
            if (it.isParent) {
                viewBinding.ivHintIcon.setImageResource(R.drawable.ic_fox_drive_empty)
                viewBinding.tvHintMessage.text = StringsHelper.getString(
                    context,
                    R.string.fox_drive_main_folder_empty_state_parent_teachers,
                    it.employeesType,
                    null
                )
            } else {
                viewBinding.ivHintIcon.setImageResource(R.drawable.ic_fox_drive_empty)
                viewBinding.tvHintMessage.setText(R.string.fox_drive_main_folder_empty_state_teacher)
            }
        }
        viewModel.folderInfo.observe(viewLifecycleOwner) {
            // With showSize true the row shows the book icon and the read label instead of sizes.
            if (it.showSize) {
                viewBinding.ivAccess.setImageResource(R.drawable.ic_book_open)
                viewBinding.ivAccess.visible()
                viewBinding.tvFolderInfo.setText(R.string.read)
            } else {
                // A negative used or max is treated as unknown and shown as "-". For example, used
                // -1 with max 100 gives "- / -" style text, or a single "-" when unlimited.
                if (it.size.used < 0 || it.size.max < 0) {
                    viewBinding.ivAccess.gone()
                    viewBinding.tvFolderInfo.text =
                        if (it.size.isUnlimited) getString(R.string.storage_used, "-")
                        else getString(R.string.fox_drive_storage, "-", "-")
                } else {
                    viewBinding.ivAccess.gone()
                    // Unlimited storage shows only the used amount; otherwise used and max are
                    // both formatted as megabytes.
                    viewBinding.tvFolderInfo.text =
                        if (it.size.isUnlimited) getString(
                            R.string.storage_used,
                            it.size.used.toMegabytesFormat()
                        )
                        else getString(
                            R.string.fox_drive_storage,
                            it.size.used.toMegabytesFormat(),
                            it.size.max.toMegabytesFormat()
                        )
                }
            }
        }
        // A null size is ignored; initPopUp runs before setText so the popup is ready for the
        // text.
        viewModel.storageSize.observe(viewLifecycleOwner) { storageSize ->
            storageSize?.let {
                val storageText = if (it.isUnlimited) {
                    getString(R.string.storage_used, it.used.toMegabytesFormat())
                } else {
                    getString(
                        R.string.fox_drive_storage_text,
                        it.used.toMegabytesFormat(), it.max.toMegabytesFormat()
                    )
                }
                popUpWindow?.initPopUp()
                popUpWindow?.setText(storageText)
            }
        }
        viewModel.sortingOrder.observe(viewLifecycleOwner) { sortType ->
            val (textId, targetRotation) = when (sortType) {
                SortType.NAME_DESCENDING -> R.string.name to 0f
                SortType.LAST_EDITED_ASCENDING -> R.string.last_edited to -180f
                SortType.LAST_EDITED_DESCENDING -> R.string.last_edited to 0f
                else -> R.string.name to -180f
            }

            viewBinding.tvSortingOrderText.setText(textId)
            // Animates from the icon's current rotation over 300 ms, so picking an order with the
            // same target, for example -180 to -180, shows no movement.
            ObjectAnimator.ofFloat(
                viewBinding.ivSortingOrderIcon,
                View.ROTATION,
                viewBinding.ivSortingOrderIcon.rotation,
                targetRotation
            ).apply {
                duration = 300L
            }.start()
        }
        // The edit screen gets the folder id and its parentId.
        viewModel.editFolderAction.observe(viewLifecycleOwner) { data ->
            startActivity(EditFolderFoxDriveActivity.newIntent(requireContext(), data.id, data.parentId))
        }

        // Collects the parent view model's push flow for the view's lifetime. Null or blank folder
        // ids are ignored, and unlike a row click only the id is passed, without a name.
        FlowObserverImpl(viewLifecycleOwner, parentViewModel.openDriveFromPush) { params ->
            if (params.folderId.isNullOrBlank()) return@FlowObserverImpl

            startActivity(
                Intent(context, FoxDriveSubFolderActivity::class.java).apply {
                    putExtra(FoxDriveSubFolderActivity.EXTRA_STARTING_FOLDER_ID, params.folderId)
                }
            )
        }
    }

    /**
     * Unregisters the observer only from the current adapter, and only while the fragment is still
     * added.
     */
    override fun onDestroy() {
        if (isAdded) {
            adapter?.unregisterAdapterDataObserver(dataObserver)
        }
        super.onDestroy()
    }
}
