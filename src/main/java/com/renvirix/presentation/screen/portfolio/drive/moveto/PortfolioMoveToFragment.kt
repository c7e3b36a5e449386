/*
 * Lets the user browse folders and pick a destination for one file, then reports the outcome to
 * the hosting activity as a result code. The arguments bundle built by newInstance supplies the
 * root, source and file ids to the view model, while the file name is used only in a failure
 * message. Folder taps go to the view model, and its LiveData drives the list, toolbar icon and
 * title, progress overlay and failure banners. Outcome events set the activity result and finish
 * the activity. The list reloads on every resume.
 */
package com.renvirix.presentation.screen.portfolio.drive.moveto

import android.app.Activity
import androidx.activity.OnBackPressedCallback
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.renvirix.R
import com.renvirix.common.extension.color
import com.renvirix.databinding.FragmentMoveFileToFolderBinding
import com.renvirix.presentation.adapter.portfolio.PortfolioMoveToAdapter
import com.renvirix.presentation.base.fragment.BaseViewBindingFragment
import com.renvirix.presentation.model.portfolio.PortfolioDriveItem
import com.renvirix.ui.dividers.ExtendedDividerItemDecoration
import com.renvirix.utils.ViewUtils
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class PortfolioMoveToFragment :
    BaseViewBindingFragment<PortfolioMoveToViewModel, FragmentMoveFileToFolderBinding>(R.layout.fragment_move_file_to_folder) {

    override val viewBinding by viewBinding(FragmentMoveFileToFolderBinding::class.java, CreateMethod.BIND)

    /**
     * The order in parametersOf must match the view model's constructor parameters; a missing
     * argument is passed as null rather than failing here.
     */
    override val viewModel by viewModel<PortfolioMoveToViewModel> {
        parametersOf(
            arguments?.getString(ROOT_FOLDER_ID),
            arguments?.getString(SOURCE_FOLDER_ID),
            arguments?.getString(FILE_ID)
        )
    }

    /**
     * Created in initAdapter; the observers use safe calls, so any list submitted while it is null
     * is dropped.
     */
    private var adapter: PortfolioMoveToAdapter? = null

    /**
     * Lazy, so the argument is read only when the same-file-name banner first needs it.
     */
    private val fileName by lazy { arguments?.getString(FILE_NAME) }

    /**
     * initAdapter must run before initViewModel so the driveItems observer has an adapter to
     * submit to.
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
        // Runs on every resume, not only the first, so the list is reloaded after the user returns
        // to the screen.
        viewModel.onRefresh()
    }

    private fun initToolbar() {
        with(viewBinding) {
            // Finishes without calling setResult here, so the caller gets whatever result was set
            // earlier, by default RESULT_CANCELED.
            btnCancel.setOnClickListener { requireActivity().finish() }
            // Toolbar navigation and system back both call onBackPressed, so the two paths behave
            // the same.
            toolbar.setNavigationOnClickListener { viewModel.onBackPressed() }
        }
    }

    private fun initAdapter() {
        with(viewBinding) {
            adapter = PortfolioMoveToAdapter(object : PortfolioMoveToAdapter.Listener {
                override fun onItemClicked(item: PortfolioDriveItem) {
                    viewModel.openFolder(item.id)
                }
            })
            with(rvFolders) {
                layoutManager = LinearLayoutManager(this@PortfolioMoveToFragment.context)
                val color = requireContext().color(R.color.colorBasicMidBluishGrey)
                addItemDecoration(
                    ExtendedDividerItemDecoration(
                        color,
                        2f
                    )
                )
                (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

                // The qualified this is needed because inside with(rvFolders) a bare adapter would
                // mean RecyclerView.adapter.
                adapter = this@PortfolioMoveToFragment.adapter
            }
        }
    }

    private fun initViews() {
        viewBinding.btnItemMoveTo.setOnClickListener { viewModel.moveToFolder() }
    }

    private fun initViewModel() {
        with(viewBinding) {
            viewModel.isRootFolder.observe(viewLifecycleOwner) { isRoot ->
                isRoot?.apply {
                    toolbar.setNavigationIcon(
                        when (this) {
                            true -> R.drawable.ic_close_new
                            else -> R.drawable.ic_left
                        }
                    )
                }
            }

            viewModel.driveItems.observe(viewLifecycleOwner) { items ->
                items?.apply {
                    // Only folders are valid destinations. For example, three items with one
                    // folder give one row and hide the empty state, while files alone show it.
                    val folders = this.filter { it.isFolder }
                    llEmptyState.isVisible = folders.isEmpty()
                    adapter?.submitList(folders)
                }
            }

            viewModel.showProgress.observe(viewLifecycleOwner) { showProgress ->
                showProgress?.apply { viewBinding.flProgressLayout.isVisible = this }
            }

            viewModel.currentItem.observe(viewLifecycleOwner) { item ->
                item?.apply { toolbar.title = this.name }
            }

            // Going back past the start folder counts as cancelling, with no move made.
            viewModel.returnToStartFolderAction.observe(viewLifecycleOwner) {
                it?.apply {
                    requireActivity().setResult(Activity.RESULT_CANCELED)
                    requireActivity().finish()
                }
            }

            // The three failure events share one banner view and change only its text, so a later
            // failure replaces the earlier message.
            viewModel.failureSameFolder.observe(viewLifecycleOwner) {
                it?.apply {
                    val banner = itemBannerPurpleFailure.root
                    itemBannerPurpleFailure.tvBannersMoveToMessage.text = getString(R.string.fox_drive_same_folder)
                    ViewUtils.showFadeAnimationBanner(banner)
                }
            }

            viewModel.failureSameFileName.observe(viewLifecycleOwner) {
                it?.apply {
                    val banner = itemBannerPurpleFailure.root
                    val message =
                        getString(R.string.this_file_can_not_be_moved, this@PortfolioMoveToFragment.fileName)
                    itemBannerPurpleFailure.tvBannersMoveToMessage.text = message
                    ViewUtils.showFadeAnimationBanner(banner)
                }
            }

            viewModel.failureEditDestinationFolder.observe(viewLifecycleOwner) {
                it?.apply {
                    val banner = itemBannerPurpleFailure.root
                    val message = getString(R.string.person_has_disabled_content_editing)
                    itemBannerPurpleFailure.tvBannersMoveToMessage.text = message
                    ViewUtils.showFadeAnimationBanner(banner)
                }
            }

            viewModel.failureAnotherErrors.observe(viewLifecycleOwner) {
                it?.apply {
                    // RESULT_FIRST_USER lets the caller tell this failure apart from RESULT_OK and
                    // RESULT_CANCELED.
                    requireActivity().setResult(Activity.RESULT_FIRST_USER)
                    requireActivity().finish()
                }
            }

            // RESULT_OK is set only on this success event.
            viewModel.returnBackActionWithSuccess.observe(viewLifecycleOwner) {
                it?.apply {
                    requireActivity().setResult(Activity.RESULT_OK)
                    requireActivity().finish()
                }
            }
        }
    }

    private fun initOnBackPressed() {
        // Bound to viewLifecycleOwner so the callback is removed with the view; because it is
        // created enabled, it takes every back press while the view exists.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() = viewModel.onBackPressed()
            })
    }

    companion object {
        const val ROOT_FOLDER_ID = "ROOT_FOLDER_ID"
        const val SOURCE_FOLDER_ID = "SOURCE_FOLDER_ID"
        const val FILE_ID = "FILE_ID"
        const val FILE_NAME = "FILE_NAME"
        const val TAG = "PortfolioMoveToFragment"

        /**
         * Every value may be null; each is stored under the key that the viewModel factory or
         * fileName reads back.
         */
        fun newInstance(
            rootFolderId: String?,
            sourceFolderId: String?,
            fileId: String?,
            fileName: String?
        ): Fragment = PortfolioMoveToFragment().apply {
            arguments = bundleOf(
                ROOT_FOLDER_ID to rootFolderId,
                SOURCE_FOLDER_ID to sourceFolderId,
                FILE_ID to fileId,
                FILE_NAME to fileName
            )
        }
    }
}
