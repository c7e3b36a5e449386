/*
 * Shows one conversation as a scrolling message list with a rich-text reply field, and passes each
 * user action (send, attach a file, quote, translate, video call, open info) to
 * ConversationChatViewModel. The view model's flows are rendered back into the views. init wires
 * the toolbar, views, list and observers in that order. The info, send-files and file-preview
 * screens each replace R.id.fragmentContainer in the parent fragment manager and go on the back
 * stack. Text can arrive from a fragment result under CONVERSATION_RESULT_KEY, and a sticky
 * ReloadConversationChatEvent for the same conversation asks the view model to reload its
 * messages.
 */
package com.renvirix.presentation.screen.conversations.chat

import android.text.Html
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResultListener
import androidx.recyclerview.widget.RecyclerView
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.renvirix.R
import com.renvirix.app.SchoolFoxApplication
import com.renvirix.common.extension.FlowObserverImpl
import com.renvirix.common.extension.addOnKeyBoardVisibilityChange
import com.renvirix.common.extension.drawable
import com.renvirix.common.extension.gone
import com.renvirix.common.extension.hideKeyboard
import com.renvirix.common.extension.invisible
import com.renvirix.common.extension.setOnSingleClickListener
import com.renvirix.common.extension.setTintVersionAware
import com.renvirix.common.extension.showKeyboard
import com.renvirix.common.extension.visible
import com.renvirix.common.extension.visibleOrGone
import com.renvirix.data.entities.AttachmentFile
import com.renvirix.data.entities.ConversationOpenLevel
import com.renvirix.data.events.ReloadConversationChatEvent
import com.renvirix.databinding.FragmentConversationMessagesBinding
import com.renvirix.domain.model.ConversationItem
import com.renvirix.presentation.dialog.AddFileBottomSheetDialog
import com.renvirix.presentation.screen.conversations.base.BaseConversationFragment
import com.renvirix.presentation.screen.conversations.chat.files.ConversationSendFilesFragment
import com.renvirix.presentation.screen.conversations.info.ConversationsInfoFragment
import com.renvirix.presentation.screen.conversations.info.SmartClassChatInfoFragment
import com.renvirix.presentation.screen.conversations.info.preview.ConversationFilesPreviewFragment
import com.renvirix.richeditor.editor.RichEditor
import com.renvirix.tracking.TrackingEvent
import com.renvirix.ui.adapters.base.WrapContentLinearLayoutManager
import com.renvirix.ui.adapters.conversations_delegate.ConversationMessagesAdapter
import com.renvirix.ui.fragments.discussions.DiscussionVideoCallActivity
import com.renvirix.utils.DialogUtils
import com.renvirix.utils.DialogsUtils
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class ConversationChatFragment :
    BaseConversationFragment<ConversationChatViewModel, FragmentConversationMessagesBinding>(R.layout.fragment_conversation_messages) {
    /**
     * CreateMethod.BIND binds to the view already inflated from the layout passed to the base
     * constructor; it does not inflate a new one.
     */
    override val viewBinding: FragmentConversationMessagesBinding by viewBinding(CreateMethod.BIND)
    // shared with the hosting activity
    override val viewModel: ConversationChatViewModel by sharedViewModel(
        parameters = { parametersOf(conversationId) }
    )

    /**
     * Read from the arguments once and then cached. It is null when the fragment was built without
     * newInstance. It is the Koin parameter for the view model, and onRefreshData compares
     * incoming events against it.
     */
    val conversationId by lazy {
        arguments?.getString(CONVERSATION_ID_EXTRA)
    }

    /**
     * Created on first use and owned by the fragment, so it outlives each view; onDestroyView
     * detaches it from the RecyclerView. The three callbacks forward, in order, a file tap
     * (position plus message), a translate tap and a reply tap to the view model.
     */
    private val adapter: ConversationMessagesAdapter by lazy {
        ConversationMessagesAdapter(
            { position, message -> viewModel.openFilePreview(position, message) },
            { message -> viewModel.onTranslateClick(message) },
            { message -> viewModel.replyToMessage(message) }
        )
    }
    /**
     * Assigned in initAdapter and read by the scroll listener; null until the list has been set
     * up.
     */
    private var layoutManager: WrapContentLinearLayoutManager? = null

    /**
     * compareAndSet lets this flip only once, from false to true, on the first touch of the
     * message list; nothing in this class sets it back.
     */
    private val wasTouched = AtomicBoolean(false)

    /**
     * The base init runs first. The fragment result listener is registered last, after every
     * observer is in place.
     */
    override fun init() {
        super.init()
        initToolbar()
        initViews()
        initAdapter()
        initViewModel()
        // A missing string becomes "", so the view model always gets non-null text. The sendText
        // observer then writes it into the editor if it differs.
        setFragmentResultListener(CONVERSATION_RESULT_KEY) { _, bundle ->
            val result = bundle.getString(CONVERSATION_MESSAGE_RESULT)
            viewModel.updateSendText(result ?: "")
        }
    }

    fun initToolbar() = with(viewBinding) {
        toolbar.setNavigationOnClickListener {
            // Routing through the dispatcher lets any registered back callbacks, or the fragment
            // back stack, handle the press before the activity does.
            requireActivity().onBackPressedDispatcher.onBackPressed()
        }
        //action video
        toolbar.menu.findItem(R.id.action_video)?.setOnMenuItemClickListener {
            viewModel.openVideoCall()
            true
        }
        //open conversation info
        llConversationInfo.setOnClickListener {
            trackingClient.trackEvent(TrackingEvent.Screen.ConversationInfoGeneral)
            // The flag is read at click time, so the current value picks the screen. The id is
            // read from the arguments again, and "" is passed when it is absent.
            if (viewModel.isSmartClassChat.value) {
                // Replace plus addToBackStack means back returns to this chat.
                parentFragmentManager.beginTransaction().apply {
                    replace(
                        R.id.fragmentContainer,
                        SmartClassChatInfoFragment.newInstance(arguments?.getString(CONVERSATION_ID_EXTRA) ?: ""),
                        "SmartClassChatInfoFragment"
                    )
                    addToBackStack("SmartClassChatInfoFragment")
                    commit()
                }
            } else {
                parentFragmentManager.beginTransaction().apply {
                    replace(
                        R.id.fragmentContainer,
                        ConversationsInfoFragment.newInstance(arguments?.getString(CONVERSATION_ID_EXTRA) ?: ""),
                        "ConversationsInfoFragment"
                    )
                    addToBackStack("ConversationsInfoFragment")
                    commit()
                }
            }
        }
    }

    fun initViews() = with(viewBinding) {
        // Every edit is pushed to the view model. The echo through sendText is stopped by the html
        // comparison in that observer.
        reAnswer.setOnTextChangeListener(object : RichEditor.OnTextChangeListener {
            override fun onTextChange(text: String) {
                viewModel.updateSendText(text)
            }
        })

        tecEditControls.setRichEditor(reAnswer)

        // When the keyboard hides, clearing focus fires the focus listener below, which hides the
        // edit controls. If the view is null at this point, no listener is added.
        view?.addOnKeyBoardVisibilityChange { isKeyboardVisible ->
            if (!isKeyboardVisible) {
                reAnswer.clearFocus()
            }
        }

        // The formatting controls show only while the editor has focus.
        reAnswer.setOnFocusChangeListener { _, hasFocus ->
            tecEditControls.visibleOrGone(hasFocus)
        }

        llQuotedMessage.ivRefuseReply.setOnClickListener {
            // A null quote clears the reply target; the quotedMessage observer then hides the
            // quote bar.
            viewModel.replyToMessage(null)
        }

        fabScrollToBottom.setOnClickListener {
            if (adapter.itemCount > 0) {
                // Scrolling by Int.MAX_VALUE moves as far as the content allows, which is an
                // instant jump to the bottom. The guard skips it for an empty list.
                rvMessages.scrollBy(0, Int.MAX_VALUE)
            }
        }

        btnSend.setOnSingleClickListener {
            trackingClient.trackEvent(TrackingEvent.Action.SendConversationMessage)
            viewModel.sendMessage()
        }

        ivAddFile.setOnClickListener {
            // Only the first picked file is used. Its size comes from File.length(), which gives 0
            // for a path that does not exist.
            AddFileBottomSheetDialog.newInstance {
                val path = it.first().path
                val file = AttachmentFile(path, File(path).length(), it.first().name)
                viewModel.sendFile(file)
            }
                .show(childFragmentManager, "AddFileBottomSheetDialog")
        }

        // Both the editor and the message list take part in context menus, so long-presses on
        // either can open one.
        registerForContextMenu(reAnswer)
        registerForContextMenu(rvMessages)
    }

    fun initAdapter() = with(viewBinding) {
        // With stackFromEnd the items are laid out from the bottom, so the newest message sits at
        // the bottom edge even when the list is short.
        layoutManager = WrapContentLinearLayoutManager(requireContext()).apply {
            stackFromEnd = true
        }
        rvMessages.layoutManager = layoutManager
        rvMessages.setHasFixedSize(true)
        rvMessages.adapter = adapter
        // The scroll-to-bottom button hides when the last fully visible row is the last item, or
        // when no row is fully visible. With 20 items, a last fully visible position of 19 hides
        // it and 15 shows it. A null layout manager gives null, which matches neither case, so the
        // button shows.
        rvMessages.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val lastVisibleItemPosition: Int? =
                    layoutManager?.findLastCompletelyVisibleItemPosition()
                if (lastVisibleItemPosition == RecyclerView.NO_POSITION
                    || lastVisibleItemPosition == adapter.itemCount - 1
                ) {
                    fabScrollToBottom.invisible()
                } else {
                    fabScrollToBottom.visible()
                }
            }
        })
        // Returning false leaves the touch unconsumed, so scrolling and clicks still work.
        rvMessages.setOnTouchListener { _, _ ->
            wasTouched.compareAndSet(false, true)
            false
        }
    }

    fun initViewModel() = with(viewBinding) {
        // Every observer is tied to the view lifecycle, so it stops with the view and starts again
        // for a new one.
        FlowObserverImpl(viewLifecycleOwner, viewModel.hasVideoCalls) {
            toolbar.menu.findItem(R.id.action_video)?.isVisible = it
        }

        // The pair holds the open level and a flag that setConversationIcon takes as
        // hasUserGroups. Closed and read-only both hide the send field and the keyboard, but each
        // shows a different notice, and only closed uses the locked icon. Active shows the send
        // field and leaves the keyboard as it is. Any other level changes nothing.
        FlowObserverImpl(viewLifecycleOwner, viewModel.conversationOpenLevelWithType) {
            when (it.first) {
                ConversationOpenLevel.IS_CLOSED -> {
                    adapter.isConversationOpen = false
                    setConversationIcon(true, it.second)
                    tvDisabledMessage.visibleOrGone(true)
                    tvDisabledMessageForOnlyReadUser.visibleOrGone(false)
                    hideShowSendField(false)
                    hideKeyboard()
                }
                ConversationOpenLevel.IS_READ_ONLY -> {
                    adapter.isConversationOpen = false
                    setConversationIcon(false, it.second)
                    tvDisabledMessage.visibleOrGone(false)
                    tvDisabledMessageForOnlyReadUser.visibleOrGone(true)
                    hideShowSendField(false)
                    hideKeyboard()
                }
                ConversationOpenLevel.IS_ACTIVE -> {
                    adapter.isConversationOpen = true
                    setConversationIcon(false, it.second)
                    tvDisabledMessage.visibleOrGone(false)
                    tvDisabledMessageForOnlyReadUser.visibleOrGone(false)
                    hideShowSendField(true)
                }
                else -> Unit
            }
        }

        FlowObserverImpl(viewLifecycleOwner, viewModel.isSendEnabled) {
            btnSend.isEnabled = it
        }

        FlowObserverImpl(viewLifecycleOwner, viewModel.conversationInfoTopic) {
            tvTopic.text = it
        }

        // The list is compared by equality, so re-emitting an equal list does not redraw. A
        // changed list is swapped in whole and the full list is rebound, without diffing.
        FlowObserverImpl(viewLifecycleOwner, viewModel.messages) {
            if (adapter.items != it) {
                adapter.items = it
                adapter.notifyDataSetChanged()
            }
        }

        // Both message kinds fill the quote bar the same way: the sender's full name and the
        // content with HTML stripped to plain text. If the stripped text is empty, such as a
        // message with only files, the first file's name is shown instead. The keyboard opens and
        // the editor takes focus so the reply can be typed at once. Any other value, null
        // included, hides the bar.
        FlowObserverImpl(viewLifecycleOwner, viewModel.quotedMessage) {
            if (it is ConversationItem.Message.ConversationUserMessage) {
                llQuotedMessage.tvInterlocutorName.text =
                    "${it.creatorFirstName} ${it.creatorLastName}"
                llQuotedMessage.tvQuotedMessage.text =
                    Html.fromHtml(it.content)
                        .toString()
                        .ifEmpty {
                            it.files?.get(0)?.filename
                        }
                showKeyboard()
                reAnswer.focusEditor()
                llQuotedMessage.root.visible()
            } else if (it is ConversationItem.Message.ConversationInterlocutorMessage) {
                llQuotedMessage.tvInterlocutorName.text =
                    "${it.creatorFirstName} ${it.creatorLastName}"
                llQuotedMessage.tvQuotedMessage.text =
                    Html.fromHtml(it.content)
                        .toString()
                        .ifEmpty {
                            it.files?.get(0)?.filename
                        }
                showKeyboard()
                reAnswer.focusEditor()
                llQuotedMessage.root.visible()
            } else {
                llQuotedMessage.root.gone()
            }
        }

        FlowObserverImpl(viewLifecycleOwner, viewModel.scrollToPosition) {
            // A position at or past the current item count is ignored, so a position left from an
            // older, longer list cannot be scrolled to.
            if (it != RecyclerView.NO_POSITION && it < adapter.itemCount) {
                rvMessages.smoothScrollToPosition(it)
            }
        }

        // The emitted value is ignored; each emission animates to the last item if there is one.
        FlowObserverImpl(viewLifecycleOwner, viewModel.scrollToBottom) {
            if (adapter.itemCount > 0) {
                rvMessages.smoothScrollToPosition(adapter.itemCount - 1)
            }
        }

        // The view model supplies the conversation id, the draft text and the file. The send
        // screen goes on the back stack so back returns here.
        FlowObserverImpl(viewLifecycleOwner, viewModel.sendFile) { (conversationId, text, file) ->
            parentFragmentManager.beginTransaction().apply {
                replace(
                    R.id.fragmentContainer,
                    ConversationSendFilesFragment.newInstance(conversationId, text, file),
                    "ConversationSendFilesFragment"
                )
                addToBackStack("ConversationSendFilesFragment")
                commit()
            }
        }

        FlowObserverImpl(viewLifecycleOwner, viewModel.showAttachmentsSizeLimit) {
            DialogUtils.createAndShowDialog(
                requireContext(),
                getString(R.string.attachment_size_limit_dialog_message),
                getString(R.string.attachment_dialog_title)
            )
        }

        FlowObserverImpl(viewLifecycleOwner, viewModel.sendText) {
            // Only writing when the html differs stops an echo of the editor's own change, via
            // updateSendText, from resetting its content.
            if (reAnswer.html != it) {
                reAnswer.html = it
            }
        }

        // All four values are passed unchanged into the video call activity's intent, after the
        // screen-view event is tracked.
        FlowObserverImpl(viewLifecycleOwner, viewModel.openVideoCall) { (conversationId, pupilId, conversationClosed, hasVideoCalls) ->
            trackingClient.trackEvent(TrackingEvent.Screen.ConversationVideoRoom)
            startActivity(
                DiscussionVideoCallActivity.newIntent(
                    requireContext(),
                    conversationId,
                    pupilId,
                    conversationClosed,
                    hasVideoCalls
                )
            )
        }

        // The emitted value is a string resource id, resolved with getString.
        FlowObserverImpl(viewLifecycleOwner, viewModel.translationDisabledDialogText) {
            DialogsUtils.showDialogNeutralButton(
                requireContext(),
                getString(R.string.translation_deactivated),
                getString(it),
                null,
                true
            )
        }

        // The first option translates once. The second clears the need for permission and then
        // translates, so later taps go straight to translation. No action is passed for the cancel
        // option.
        FlowObserverImpl(viewLifecycleOwner, viewModel.onTranslateClickAction) {
            DialogsUtils.showMultiOptionDialog(
                requireContext(),
                getString(R.string.translation_and_privacy_title),
                getString(R.string.translation_and_privacy_short_message),
                R.string.continue_for_translation,
                R.string.don_t_ask_again,
                R.string.cancel,
                { viewModel.translateMessage(it) },
                {
                    viewModel.setTranslationPermissionNotNeeded()
                    viewModel.translateMessage(it)
                }
            )
        }

        FlowObserverImpl(viewLifecycleOwner, viewModel.isTranslationAllowed) {
            adapter.isTranslationAllowed = it
        }

        FlowObserverImpl(viewLifecycleOwner, viewModel.closeConversation) {
            requireActivity().finish()
        }

        // This one is observed as LiveData rather than a flow. A null value leaves the progress
        // overlay as it is.
        viewModel.showProgress.observe(viewLifecycleOwner) {
            it?.apply {
                flProgressLayout.visibleOrGone(this)
            }
        }

        // The preview is opened for the given conversation, message and file index, and goes on
        // the back stack.
        FlowObserverImpl(viewLifecycleOwner, viewModel.openFile) { (conversationId, messageId, fileIndex) ->
            parentFragmentManager.beginTransaction().apply {
                replace(
                    R.id.fragmentContainer,
                    ConversationFilesPreviewFragment.newInstance(conversationId, messageId, fileIndex),
                    "ConversationFilesPreviewFragment"
                )
                addToBackStack("ConversationFilesPreviewFragment")
                commit()
            }
        }
    }

    /**
     * Four cases come from the two flags. Closed uses the locked background and deactivated icons
     * tinted bluish grey; open uses the open background and activated icons tinted colorPrimary.
     * hasUserGroups picks the smart-class icon over the chat icon, so false and true give the open
     * background with the tinted smart-class icon. If the drawable helper returns null, the image
     * is cleared.
     */
    private fun setConversationIcon(isClosed: Boolean, hasUserGroups: Boolean) = with(viewBinding) {
        if (isClosed) {
            flChatAvatar.background =
                requireContext().getDrawable(R.drawable.bg_discussion_item_locked)
            if (hasUserGroups) {
                ivAvatarChat.setImageDrawable(
                    requireContext().drawable(R.drawable.ic_smart_class_deactivated)
                        ?.apply {
                            setTintVersionAware(
                                requireContext(),
                                R.color.colorBasicMidBluishGrey
                            )
                        }
                )
            } else {
                ivAvatarChat.setImageDrawable(
                    requireContext().drawable(R.drawable.ic_chat_deactivated)
                        ?.apply {
                            setTintVersionAware(
                                requireContext(),
                                R.color.colorBasicMidBluishGrey
                            )
                        }
                )
            }
        } else {
            flChatAvatar.background =
                requireContext().getDrawable(R.drawable.bg_discussion_item_open)
            if (hasUserGroups) {
                ivAvatarChat.setImageDrawable(
                    requireContext().drawable(R.drawable.ic_smart_class_activated)
                        ?.apply {
                            setTintVersionAware(
                                requireContext(),
                                R.color.colorPrimary
                            )
                        }
                )
            } else {
                ivAvatarChat.setImageDrawable(
                    requireContext().drawable(R.drawable.ic_chat_activated)
                        ?.apply {
                            setTintVersionAware(
                                requireContext(),
                                R.color.colorPrimary
                            )
                        }
                )
            }
        }
    }

    /**
     * Only the send button, editor and attach button are toggled. The edit controls follow editor
     * focus, and the quote bar follows quotedMessage.
     */
    private fun hideShowSendField(isVisible: Boolean) = with(viewBinding) {
        btnSend.visibleOrGone(isVisible)
        reAnswer.visibleOrGone(isVisible)
        ivAddFile.visibleOrGone(isVisible)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The adapter lives in a lazy field that outlives the view, so detaching it lets the
        // destroyed RecyclerView be released. The next view gets it again in initAdapter.
        viewBinding.rvMessages.adapter = null
    }

    /**
     * Because the subscription is sticky, an event posted before subscribing is still delivered.
     * Removing it stops it from being delivered again. Events for other conversations are removed
     * too, but trigger no reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onRefreshData(event: ReloadConversationChatEvent) {
        SchoolFoxApplication.getEventBus()
            .removeStickyEvent(event)
        if (event.conversationId == conversationId) {
            viewModel.updateMessagesAfterPush()
        }
    }

    companion object {

        const val TAG = "ConversationChatFragment"
        /**
         * Key and bundle entry a fragment result must use to put text into the reply field through
         * the listener in init.
         */
        const val CONVERSATION_RESULT_KEY = "CONVERSATION_RESULT_KEY"
        const val CONVERSATION_MESSAGE_RESULT = "CONVERSATION_MESSAGE_RESULT"
        private const val CONVERSATION_ID_EXTRA = "CONVERSATION_ID_EXTRA"

        /**
         * Puts the id into the arguments, which are the only place conversationId is read from.
         */
        fun newInstance(conversationId: String) =
            ConversationChatFragment().apply {
                arguments = bundleOf(
                    CONVERSATION_ID_EXTRA to conversationId
                )
            }
    }

}
