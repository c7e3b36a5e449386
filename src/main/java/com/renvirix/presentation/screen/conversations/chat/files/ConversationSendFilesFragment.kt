/*
 * Shows a compose screen where the user writes a message and manages attachments for one
 * conversation before sending it. The view model is built from the arguments that newInstance
 * packs. initViews forwards user actions to the view model: sending, editing text, adding files
 * and changing pages. initViewModel observes the view model's streams to rebuild the pager, sync
 * the editor, show progress and limit dialogs, and close the screen. Leaving by the toolbar
 * returns the draft HTML as a fragment result, while a completed close returns null and refreshes
 * the shared chat view model.
 */
package com.renvirix.presentation.screen.conversations.chat.files

import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.viewpager.widget.ViewPager
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.renvirix.R
import com.renvirix.common.extension.FlowObserverImpl
import com.renvirix.common.extension.visibleOrGone
import com.renvirix.data.entities.AttachmentFile
import com.renvirix.databinding.FragmentConversationSendFilesBinding
import com.renvirix.presentation.base.fragment.BaseViewBindingFragment
import com.renvirix.presentation.dialog.AddFileBottomSheetDialog
import com.renvirix.presentation.screen.conversations.chat.ConversationChatFragment.Companion.CONVERSATION_MESSAGE_RESULT
import com.renvirix.presentation.screen.conversations.chat.ConversationChatFragment.Companion.CONVERSATION_RESULT_KEY
import com.renvirix.presentation.screen.conversations.chat.ConversationChatViewModel
import com.renvirix.richeditor.editor.RichEditor
import com.renvirix.tracking.TrackingEvent
import com.renvirix.ui.adapters.AttachmentsPagerAdapter
import com.renvirix.ui.views.AttachmentsPagerItem
import com.renvirix.utils.DialogUtils
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class ConversationSendFilesFragment :
    BaseViewBindingFragment<ConversationSendFilesViewModel, FragmentConversationSendFilesBinding>(
        R.layout.fragment_conversation_send_files
    ) {

    override val viewBinding: FragmentConversationSendFilesBinding by viewBinding(CreateMethod.BIND)
    /**
     * parametersOf is positional, so the order id, text, file must match what the view model
     * definition expects. Each value is null if the fragment has no arguments.
     */
    override val viewModel: ConversationSendFilesViewModel by viewModel {
        parametersOf(
            arguments?.getString(CONVERSATION_ID_EXTRA),
            arguments?.getString(CONVERSATION_TEXT_EXTRA),
            arguments?.getParcelable<AttachmentFile>(CONVERSATION_FILE_EXTRA),
        )
    }
    /**
     * Shared with the activity, so this is the same instance the chat screen uses, and the refresh
     * at onClose reaches it.
     */
    private val chatViewModel: ConversationChatViewModel by sharedViewModel()

    override fun init() {
        super.init()
        initToolbar()
        initViews()
        initViewModel()
    }

    fun initToolbar() = with(viewBinding) {
        // Hands the current editor HTML back under CONVERSATION_RESULT_KEY before popping, so the
        // chat screen can keep the unsent draft.
        toolbar.setNavigationOnClickListener {
            setFragmentResult(
                CONVERSATION_RESULT_KEY,
                bundleOf(CONVERSATION_MESSAGE_RESULT to reAnswer.html)
            )
            requireActivity().onBackPressedDispatcher.onBackPressed()
        }
        // If the menu has no delete item the safe call skips it; returning true marks the click as
        // handled.
        toolbar.menu.findItem(R.id.action_delete)?.setOnMenuItemClickListener {
            viewModel.deleteCurrentSelectedFile()
            true
        }
    }

    fun initViews() = with(viewBinding) {
        btnSend.isEnabled = true
        btnSend.setOnClickListener {
            viewModel.sendMessage()
        }
        // Every edit is pushed to the view model, which then emits it back through sendText.
        reAnswer.setOnTextChangeListener(object : RichEditor.OnTextChangeListener {
            override fun onTextChange(text: String) {
                viewModel.updateSendText(text)
            }
        })
        ivAddFile.setOnClickListener {
            trackingClient.trackEvent(TrackingEvent.Action.AddConversationAttachment)
            // Nothing happens until selectedFiles has set an adapter. With 9 files the add dialog
            // opens; with 10 the limit dialog shows instead.
            attachmentsPager.adapter?.let {
                if (it.count < 10) {
                    AddFileBottomSheetDialog.newInstance { file ->
                        viewModel.addFile(file)
                    }.show(childFragmentManager, "AddFileBottomSheetDialog")
                } else {
                    showAttachmentsLimitDialog()
                }
            }
        }
        attachmentsPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) = Unit

            // The selected index tells the view model which file deleteCurrentSelectedFile acts
            // on.
            override fun onPageSelected(position: Int) {
                viewModel.updateCurrentTab(position)
            }

            override fun onPageScrollStateChanged(state: Int) = Unit
        })
    }

    fun initViewModel() = with(viewBinding) {
        FlowObserverImpl(viewLifecycleOwner, viewModel.showRemove) {
            tvDeleteAttachment.visibleOrGone(it)
        }
        // Each emission replaces the whole adapter, so the page indicator is bound to the pager
        // again, and the currentTab observer restores the position.
        FlowObserverImpl(viewLifecycleOwner, viewModel.selectedFiles) { files ->
            attachmentsPager.adapter = AttachmentsPagerAdapter(
                requireContext(),
                files,
                object : AttachmentsPagerItem.AttachmentsListener {
                    override fun onOpenAttachment(file: AttachmentFile) = Unit
                })
            pageIndicator.setViewPager(attachmentsPager)
        }
        FlowObserverImpl(viewLifecycleOwner, viewModel.currentTab) {
            // A null tab falls back to the first page, and the jump is not animated.
            attachmentsPager.setCurrentItem(it ?: 0, false)
        }
        FlowObserverImpl(viewLifecycleOwner, viewModel.toolbarName) {
            toolbar.title = it
        }
        FlowObserverImpl(viewLifecycleOwner, viewModel.sendText) {
            // Assigning only when the text differs keeps the editor's own echoed text from being
            // written back into it.
            if (reAnswer.html != it) {
                reAnswer.html = it
            }
        }
        FlowObserverImpl(viewLifecycleOwner, viewModel.closeConversation) {
            // This finishes the whole activity rather than popping the fragment.
            requireActivity().finish()
        }
        FlowObserverImpl(viewLifecycleOwner, viewModel.onClose) {
            // A null message result tells the chat screen there is no draft left to restore.
            setFragmentResult(CONVERSATION_RESULT_KEY, bundleOf(CONVERSATION_MESSAGE_RESULT to null))
            chatViewModel.updateMessagesAndScrollToBottom()
            requireActivity().onBackPressedDispatcher.onBackPressed()
        }
        // This stream is observed as LiveData rather than through FlowObserverImpl, and null
        // values leave the progress layout unchanged.
        viewModel.showProgress.observe(viewLifecycleOwner) { show ->
            show?.let {
                flProgressLayout.visibleOrGone(it)
            }
        }
        FlowObserverImpl(viewLifecycleOwner, viewModel.showAttachmentsLimit) { showAttachmentsLimitDialog() }
        // Reuses the shared attachment dialog title with a message about file size rather than
        // file count.
        FlowObserverImpl(viewLifecycleOwner, viewModel.showAttachmentsSizeLimit) {
            DialogUtils.createAndShowDialog(
                requireContext(),
                getString(R.string.attachment_size_limit_dialog_message),
                getString(R.string.attachment_dialog_title)
            )
        }
    }

    private fun showAttachmentsLimitDialog() {
        DialogUtils.createAndShowDialog(
            requireContext(),
            getString(R.string.attachment_limit_dialog_message),
            getString(R.string.attachment_dialog_title)
        )
    }

    companion object {
        const val TAG = "ConversationSendFilesFragment"
        private const val CONVERSATION_ID_EXTRA = "CONVERSATION_ID_EXTRA"
        private const val CONVERSATION_TEXT_EXTRA = "CONVERSATION_TEXT_EXTRA"
        private const val CONVERSATION_FILE_EXTRA = "CONVERSATION_FILE_EXTRA"

        /**
         * Packs the three values that the viewModel delegate reads back by the same keys, with the
         * attachment stored as a Parcelable.
         */
        fun newInstance(
            conversationId: String,
            text: String,
            attachmentFile: AttachmentFile
        ): ConversationSendFilesFragment = ConversationSendFilesFragment().apply {
            arguments = bundleOf(
                CONVERSATION_ID_EXTRA to conversationId,
                CONVERSATION_TEXT_EXTRA to text,
                CONVERSATION_FILE_EXTRA to attachmentFile,
            )
        }
    }
}
