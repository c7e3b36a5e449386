/*
 * Lets the user browse folders and pick one to move a file into, with a Koin view model built from
 * the file id and the source folder id. init wires the toolbar, the folder list, the move button,
 * the LiveData observers and back handling, and onResume asks the view model to reload. The view
 * model's LiveData drives the list, the progress overlay, the dimming, and the toolbar title and
 * icon. Success, a return to the start folder and other errors each finish the host activity with
 * a different result code, while the other failures show a banner and keep the screen open.
 */
package com.renvirix.presentation.screen.foxdrive.folder.moveto

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_FIRST_USER
import android.app.Activity.RESULT_OK
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.renvirix.R
import com.renvirix.databinding.FragmentMoveFileToFolderBinding
import com.renvirix.presentation.adapter.foxdrive.FoxDriveMoveToAdapter
import com.renvirix.presentation.base.fragment.BaseViewBindingFragment
import com.renvirix.presentation.model.foxdrive.FoxDriveItem
import com.renvirix.ui.dividers.ExtendedDividerItemDecoration
import com.renvirix.utils.ViewUtils.showFadeAnimationBanner
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class FoxDriveMoveToFragment : BaseViewBindingFragment<FoxDriveMoveToViewModel, FragmentMoveFileToFolderBinding>(
    R.layout.fragment_move_file_to_folder
) {

    companion object {
        const val TAG: String = "FoxDriveMoveToFragment"
        const val FILE_ID = "FILE_ID"
        const val FILE_NAME = "FILE_NAME"
        const val SOURCE_FOLDER_ID = "SOURCE_FOLDER_ID"

        /**
         * A null argument is stored as a null entry in the bundle, so the getString reads below
         * return null for it.
         */
        fun newInstance(sourceFolderId: String?, fileId: String?, fileName: String?): Fragment =
            FoxDriveMoveToFragment().apply {
                arguments = bundleOf(
                    SOURCE_FOLDER_ID to sourceFolderId,
                    FILE_ID to fileId,
                    FILE_NAME to fileName,
                )
            }
    }

    override val viewBinding by viewBinding<FragmentMoveFileToFolderBinding>(CreateMethod.BIND)

    /**
     * Both parameters are nullable strings, so the Koin definition gets them in this order: file
     * id first, then source folder id.
     */
    override val viewModel by viewModel<FoxDriveMoveToViewModel> {
        parametersOf(
            arguments?.getString(FILE_ID),
            arguments?.getString(SOURCE_FOLDER_ID)
        )
    }

    /**
     * Read once, on first use, which is when the same-file-name banner is formatted.
     */
    private val fileName by lazy { arguments?.getString(FILE_NAME) }

    /**
     * Stays null until initAdapter runs, so observers reach it through safe calls.
     */
    private var adapter: FoxDriveMoveToAdapter? = null

    /**
     * initAdapter runs before initViewModel, so the first driveItems emission reaches a live
     * adapter and is not dropped by the safe call.
     */
    override fun init() {
        super.init()

        initToolbar()
        initAdapter()
        initViews()
        initViewModel()
        initOnBackPressed()
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, including the first, so the listing is reloaded whenever the
        // screen comes back into view.
        viewModel.onRefresh()
    }

    private fun initToolbar() {
        with(viewBinding) {
            btnCancel.setOnClickListener {
                // Finishes without calling setResult, so the activity returns its default result,
                // RESULT_CANCELED unless something else set it.
                requireActivity().finish()
            }

            toolbar.setNavigationOnClickListener {
                // The navigation icon acts the same as the system back button and leaves it to the
                // view model to go up a level or leave.
                viewModel.onBackPressed()
            }
        }
    }

    private fun initAdapter() {
        adapter = FoxDriveMoveToAdapter(
            object : FoxDriveMoveToAdapter.Listener{
                override fun onOpenFolderClicked(item: FoxDriveItem) {
                    viewModel.openFolder(item.id)
                }
            }
        )

        with(viewBinding.rvFolders) {
            layoutManager = LinearLayoutManager(requireContext())
            val dividerItemDecoration = ExtendedDividerItemDecoration(
                requireContext().getColor(R.color.colorBasicMidBluishGrey),
                2f
            )
            addItemDecoration(dividerItemDecoration)
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        }
        viewBinding.rvFolders.adapter = adapter
    }

    private fun initViews() {
        viewBinding.btnItemMoveTo.setOnClickListener {
            viewModel.moveToFolder()
        }
    }

    private fun initViewModel() {
        with(viewModel) {
            driveItems.observe(viewLifecycleOwner) { items ->
                items?.let {
                    // Only folders are shown, so the empty state appears when the current folder
                    // holds files but no subfolders.
                    val filteredItems = it.filter { driveItem -> driveItem.isFolder }
                    viewBinding.llEmptyState.isVisible = filteredItems.isEmpty()
                    adapter?.submitList(filteredItems)
                }
            }

            showProgress.observe(viewLifecycleOwner) { needShow ->
                needShow?.let {
                    viewBinding.flProgressLayout.isVisible = it
                }
            }

            disableUI.observe(viewLifecycleOwner) { disableUI ->
                disableUI?.let { disable ->
                    val alpha = if (disable) 0.5f else 1f
                    // Each animator starts from the view's current alpha, so a repeated value of
                    // the same flag causes no visible change, and 0.5 dims while 1 restores.
                    AnimatorSet().apply {
                        playTogether(
                            ObjectAnimator.ofFloat(
                                viewBinding.toolbar,
                                View.ALPHA,
                                viewBinding.toolbar.alpha,
                                alpha
                            ),
                            ObjectAnimator.ofFloat(
                                viewBinding.rvFolders,
                                View.ALPHA,
                                viewBinding.rvFolders.alpha,
                                alpha
                            ),
                            ObjectAnimator.ofFloat(
                                viewBinding.llEmptyState,
                                View.ALPHA,
                                viewBinding.llEmptyState.alpha,
                                alpha
                            ),
                        )
                        duration = 300
                        start()
                    }
                }
            }

            isRootFolder.observe(viewLifecycleOwner) { isRootFolder ->
                isRootFolder?.let {
                    // The title is reset to the generic text here, and a later folderInfo emission
                    // replaces it with the folder name, so the order of these two emissions
                    // decides which title is shown.
                    viewBinding.toolbar.title = requireContext().getString(R.string.move_to)
                    viewBinding.toolbar.setNavigationIcon(
                        if (it) R.drawable.ic_close_new else R.drawable.ic_left
                    )
                    // At the root the move button is hidden and the close icon is shown instead of
                    // the back arrow.
                    viewBinding.btnItemMoveTo.isVisible = !it
                }
            }

            folderInfo.observe(viewLifecycleOwner) { folderInfo ->
                folderInfo?.let {
                    viewBinding.toolbar.title = it.name
                }
            }

            returnBackActionWithSuccess.observe(viewLifecycleOwner) {
                it?.let {
                    requireActivity().apply {
                        // RESULT_OK tells the caller that the move succeeded.
                        setResult(RESULT_OK)
                        finish()
                    }
                }
            }

            returnToStartFolderAction.observe(viewLifecycleOwner) {
                it?.let {
                    requireActivity().apply {
                        // Leaving from the start folder is reported as a cancel, not as a failure.
                        setResult(RESULT_CANCELED)
                        finish()
                    }
                }
            }

            failureSameFolder.observe(viewLifecycleOwner) {
                it?.let {
                    with(viewBinding) {
                        // All three banner failures share this one banner view, so each overwrites
                        // the message text before the fade is shown.
                        val banner = itemBannerPurpleFailure.root
                        itemBannerPurpleFailure.tvBannersMoveToMessage.text = getString(R.string.fox_drive_same_folder)
                        showFadeAnimationBanner(banner)
                    }

                }
            }

            failureSameFileName.observe(viewLifecycleOwner) {
                it?.let {
                    with(viewBinding) {
                        val banner = itemBannerPurpleFailure.root
                        val message = itemBannerPurpleFailure.tvBannersMoveToMessage

                        // fileName may be null if the argument was missing, and it is still passed
                        // in as the format argument.
                        message.text = getString(
                            R.string.this_file_can_not_be_moved,
                            fileName
                        )
                        showFadeAnimationBanner(banner)
                    }
                }
            }

            failureEditDestinationFolder.observe(viewLifecycleOwner) {
                it?.let {
                    with(viewBinding) {
                        val banner = itemBannerPurpleFailure.root
                        itemBannerPurpleFailure.tvBannersMoveToMessage.text =
                            getString(R.string.person_has_disabled_content_editing)
                        showFadeAnimationBanner(banner)
                    }
                }
            }

            failureAnotherErrors.observe(viewLifecycleOwner) {
                it?.let {
                    requireActivity().apply {
                        // RESULT_FIRST_USER tells the caller that some other error occurred, apart
                        // from success and cancel.
                        setResult(RESULT_FIRST_USER)
                        finish()
                    }
                }
            }
        }

    }

    private fun initOnBackPressed() {
        // The callback is tied to the view lifecycle, so it is removed when the view is destroyed,
        // and it is created enabled, so while the view is alive every system back press goes to
        // the view model.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    viewModel.onBackPressed()
                }
            }
        )
    }
}
