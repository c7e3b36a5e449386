/*
 * Shows a conversation's attachments in a swipeable pager, with a page indicator, the current
 * file's name as the toolbar title, and a download action. The conversation id, message id and
 * file index go from the fragment arguments into the view model. The fragment then observes the
 * view model's flows: the file list rebuilds the pager adapter, the tab and selection flows move
 * the pager and update the indicator, and download events save the file and show a toast. Page
 * swipes are sent back through updateCurrentTab. Tapping an attachment checks storage permissions
 * (only below Android 10), saves a copy, then tries to open it through a FileProvider URI, or
 * shows a dialog if no app can open it.
 */
package com.renvirix.presentation.screen.conversations.info.preview

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.util.TypedValue
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.os.bundleOf
import androidx.viewpager.widget.ViewPager
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.renvirix.R
import com.renvirix.common.extension.FlowObserverImpl
import com.renvirix.common.extension.visibleOrGone
import com.renvirix.data.entities.AttachmentFile
import com.renvirix.databinding.FragmentConversationFilesPreviewBinding
import com.renvirix.presentation.base.fragment.BaseViewBindingFragment
import com.renvirix.utils.FileUtils
import com.renvirix.utils.NewFileUtils
import java.io.File
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class ConversationFilesPreviewFragment :
    BaseViewBindingFragment<ConversationFilesPreviewViewModel, FragmentConversationFilesPreviewBinding>(R.layout.fragment_conversation_files_preview) {

    companion object {
        const val TAG: String = "ConversationFilesPreviewFragment"

        /**
         * Request code sent with the storage permission request in checkPermissionsToSave.
         */
        private const val REQUEST_PERMISSIONS_WRITE_EXTERNAL_STORAGE_TO_OPEN: Int = 2

        private const val CONVERSATION_ID_EXTRA = "CONVERSATION_ID_EXTRA"
        private const val MESSAGE_ID_EXTRA = "MESSAGE_ID_EXTRA"
        private const val FILE_INDEX_EXTRA = "FILE_INDEX_EXTRA"

        /**
         * messageId may be null, and bundleOf stores the null as is. The keys must match the ones
         * the viewModel delegate reads back.
         */
        fun newInstance(
            conversationId: String,
            messageId: String?,
            fileIndex: Int
        ): ConversationFilesPreviewFragment {
            val fragment = ConversationFilesPreviewFragment()
            fragment.arguments = bundleOf(
                CONVERSATION_ID_EXTRA to conversationId,
                MESSAGE_ID_EXTRA to messageId,
                FILE_INDEX_EXTRA to fileIndex
            )
            return fragment
        }
    }

    override val viewBinding: FragmentConversationFilesPreviewBinding by viewBinding(CreateMethod.BIND)

    /**
     * Arguments are read when viewModel is first accessed. If arguments are null, all three
     * parameters are null. A missing index key makes getInt return 0.
     */
    override val viewModel: ConversationFilesPreviewViewModel by viewModel {
        parametersOf(
            arguments?.getString(CONVERSATION_ID_EXTRA),
            arguments?.getString(MESSAGE_ID_EXTRA),
            arguments?.getInt(FILE_INDEX_EXTRA),
        )
    }

    /**
     * Order matters: listeners are attached before the observers start pushing state into the
     * pager and toolbar.
     */
    override fun init() {
        super.init()
        initToolbar()
        initViews()
        initViewModel()
    }

    fun initToolbar() {
        viewBinding.toolbar.setNavigationOnClickListener {
            requireActivity().onBackPressedDispatcher.onBackPressed()
        }

        // Returning true marks the download item as handled. Any other item returns false, so
        // other handlers can still process it.
        viewBinding.toolbar.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.action_download -> {
                    viewModel.downloadCurrentFile()
                    true
                }
                else -> false
            }
        }
    }

    fun initViews() {
        viewBinding.attachmentsPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) = Unit

            // Only the selected page is forwarded. The scroll callbacks are deliberately no-ops.
            override fun onPageSelected(position: Int) {
                viewModel.updateCurrentTab(position)
            }

            override fun onPageScrollStateChanged(state: Int) = Unit
        })
    }

    fun initViewModel() {
        // A local copy of the binding is captured by the observer lambdas below.
        val viewBinding = viewBinding
        // Each emission replaces the adapter, so every page is rebuilt. The indicator is hidden
        // for exactly one file and shown for zero files or for two or more.
        FlowObserverImpl(viewLifecycleOwner, viewModel.files) { files ->
            viewBinding.attachmentsPager.adapter =
                FilesAttachmentsPagerAdapter(requireContext(), files, object : FilesAttachmentsPagerAdapter.AttachmentsListener {
                    override fun onOpenAttachment(attachmentFile: AttachmentFile) {
                        checkPermissionsToSave(attachmentFile)
                    }
                })
            viewBinding.tvPageIndicator.visibleOrGone(files.size != 1)
        }

        // Destructures the emitted pair. For example, (2, 5) passes 2 and 5 into number_of_number.
        FlowObserverImpl(viewLifecycleOwner, viewModel.selectedItem) { (selectedItem, allItems) ->
            viewBinding.tvPageIndicator.text =
                getString(R.string.number_of_number, selectedItem, allItems)
        }

        // Moves the pager to the emitted index. This can trigger onPageSelected, which reports the
        // position back through updateCurrentTab.
        FlowObserverImpl(viewLifecycleOwner, viewModel.currentTab) { currentItem ->
            viewBinding.attachmentsPager.currentItem = currentItem
        }

        FlowObserverImpl(viewLifecycleOwner, viewModel.currentItem) { file ->
            viewBinding.toolbar.title = file.name
        }

        // On Android 10 and above the file is saved through NewFileUtils, below it through
        // FileUtils. The success toast shows the saved location as ExampleApp/fileName.
        FlowObserverImpl(viewLifecycleOwner, viewModel.fileDownloadedAction) {
            val isSaved = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                NewFileUtils.saveFile(requireContext(), it.filePath, it.fileName)
            } else {
                FileUtils.saveFile(context, it.filePath, it.fileName)
            }
            Toast.makeText(
                context,
                if (isSaved)
                    String.format("%s\n%s/%s", getString(R.string.attachment_save_success), "ExampleApp", it.fileName)
                else
                    getString(R.string.attachment_save_error),
                Toast.LENGTH_SHORT
            ).show()
        }

        // Finishes the whole host activity, not just this fragment.
        FlowObserverImpl(viewLifecycleOwner, viewModel.closeConversation) { requireActivity().finish() }
    }

    private fun checkPermissionsToSave(attachmentFile: AttachmentFile) {
        // Starts as true, so on Android 10 and above the loop is skipped and the file is saved
        // directly.
        var hasPermissions = true
        val permissions: Array<String> = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
        )

        // Storage permissions are only checked below Android 10
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // The first missing permission stops the loop. Both permissions are then requested,
            // and this tap does not save the file.
            for (permission in permissions) {
                if (ContextCompat.checkSelfPermission(
                        requireContext(),
                        permission
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    hasPermissions = false
                    break
                }
            }
        }

        if (!hasPermissions) {
            ActivityCompat.requestPermissions(
                requireActivity(),
                permissions,
                REQUEST_PERMISSIONS_WRITE_EXTERNAL_STORAGE_TO_OPEN
            )
        } else {
            saveAttachment(attachmentFile)
        }
    }

    /**
     * Only a successful save leads to the file being opened. On Android 10 and above the name
     * argument is passed as null.
     */
    private fun saveAttachment(attachmentFile: AttachmentFile) {
        val isSaved = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            NewFileUtils.saveFile(requireContext(), attachmentFile.filePath, null)
        } else {
            FileUtils.saveFile(requireContext(), attachmentFile.filePath)
        }
        if (!isSaved) {
            Toast.makeText(
                requireContext(),
                getString(R.string.attachment_save_error),
                Toast.LENGTH_SHORT
            ).show()
        } else {
            Toast.makeText(
                requireContext(),
                String.format(
                    "%s\n%s/%s",
                    getString(R.string.attachment_save_success),
                    "ExampleApp",
                    attachmentFile.name
                ),
                Toast.LENGTH_SHORT
            ).show()
            // Any exception while guessing the type yields null, so the intent below carries no
            // MIME type.
            val fileContentType: String? = try {
                NewFileUtils.guessContentTypeFromName(attachmentFile.name)
            } catch (e: Exception) {
                null
            }
            openFile(File(attachmentFile.filePath), fileContentType)
        }
    }

    /**
     * The authority comes from a string resource and must match the FileProvider declared for the
     * app. getUriForFile throws if the file lies outside that provider's configured paths.
     */
    private fun openFile(file: File, fileType: String?) {
        val newIntent = Intent(Intent.ACTION_VIEW)
        newIntent.setDataAndType(
            FileProvider.getUriForFile(
                requireContext(),
                getString(R.string.file_provider_authority),
                file
            ), fileType
        )
        // NO_HISTORY keeps the viewer out of the back stack. GRANT_READ_URI_PERMISSION lets the
        // receiving app read the content URI.
        newIntent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_GRANT_READ_URI_PERMISSION

        // A null result means no activity handles this data and type. Calling startActivity in
        // that case would throw ActivityNotFoundException.
        if (newIntent.resolveActivity(requireActivity().packageManager) != null) {
            startActivity(newIntent)
        } else {
            // No app can open the file, tell the user in a dialog
            AlertDialog.Builder(requireContext())
                .setCustomTitle(TextView(requireContext()).apply {
                    setText(R.string.attachment_no_app_to_open_file)
                    setTextColor(ContextCompat.getColor(requireContext(), android.R.color.black))
                    // Converts 24dp to pixels using the screen density. For example, a density of
                    // 2.0 gives 48px of padding on each side.
                    val padding: Int = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 24f, this@ConversationFilesPreviewFragment.resources.displayMetrics
                    ).toInt()
                    setPadding(padding, padding, padding, padding)
                })
                .setPositiveButton(android.R.string.ok) { dialog, _ ->
                    dialog.dismiss()
                }
                .show()
        }
    }
}
