/*
 * Drives one conversation's chat screen: it loads the conversation's messages whenever the
 * conversation emits a new value, and it sends text, files, replies, translations and video-call
 * requests through the injected use cases. Message state lives in _messages, which stays null
 * until the first load succeeds; that null is how the code tells the first load from later
 * refreshes when it decides where to scroll. One-off UI events go out over Channels, so each event
 * reaches a single collector, while the dialog and permission prompts go out over shared flows. A
 * forbidden error in loading, sending or translating posts a sticky ReloadConversationListEvent
 * and shows a dialog that closes the screen.
 */
package com.renvirix.presentation.screen.conversations.chat

import androidx.lifecycle.viewModelScope
import com.renvirix.R
import com.renvirix.app.SchoolFoxApplication
import com.renvirix.common.Constants
import com.renvirix.data.entities.AttachmentFile
import com.renvirix.data.entities.ConversationOpenLevel
import com.renvirix.data.enums.SchoolPropertiesType
import com.renvirix.data.events.ReloadConversationListEvent
import com.renvirix.domain.common.IsTranslatePermissionNeededUseCase
import com.renvirix.domain.common.IsTranslationAllowedBySchoolAdminUseCase
import com.renvirix.domain.common.SetTranslatePermissionNotNeededUseCase
import com.renvirix.domain.conversations.GetConversationMessagesUseCase
import com.renvirix.domain.conversations.MarkAsReadConversationUseCase
import com.renvirix.domain.conversations.SendConversationMessageUseCase
import com.renvirix.domain.conversations.TranslateConversationMessageUseCase
import com.renvirix.domain.inventory.CurrentInventoryFlowUseCase
import com.renvirix.domain.model.ConversationItem
import com.renvirix.domain.model.Result
import com.renvirix.domain.model.getValueOrNull
import com.renvirix.domain.schoolproperties.GetSchoolProhibitedPropertiesByIdUseCase
import com.renvirix.presentation.base.viewmodel.DialogInfo
import com.renvirix.presentation.screen.conversations.base.BaseConversationViewModel
import com.renvirix.presentation.screen.conversations.info.preview.OpenFilesPager
import com.renvirix.utils.DialogsUtils
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flattenConcat
import kotlinx.coroutines.flow.getAndUpdate
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class ConversationChatViewModel(
    private val conversationId: String,
    private val currentInventoryFlowUseCase: CurrentInventoryFlowUseCase,
    private val getConversationMessagesUseCase: GetConversationMessagesUseCase,
    private val sendConversationMessageUseCase: SendConversationMessageUseCase,
    private val getSchoolProhibitedPropertiesByIdUseCase: GetSchoolProhibitedPropertiesByIdUseCase,
    private val isTranslationAllowedBySchoolAdminUseCase: IsTranslationAllowedBySchoolAdminUseCase,
    private val isTranslatePermissionNeededUseCase: IsTranslatePermissionNeededUseCase,
    private val setTranslatePermissionNotNeededUseCase: SetTranslatePermissionNotNeededUseCase,
    private val translateConversationMessageUseCase: TranslateConversationMessageUseCase,
    private val markAsReadConversationUseCase: MarkAsReadConversationUseCase,
) : BaseConversationViewModel(conversationId) {

    /**
     * The use case returns a flow, so it is flattened. Only Success values pass the filter, which
     * means a failure leaves the empty starting list in place and nothing counts as prohibited.
     */
    private val schoolProhibitedTypeProperties = flow {
        val properties = getSchoolProhibitedPropertiesByIdUseCase(GetSchoolProhibitedPropertiesByIdUseCase.Params())
        emit(properties)
    }
        .flattenConcat()
        .filterIsInstance<Result.Success<List<SchoolPropertiesType>>>()
        .map { it.value }
        .stateIn(viewModelScope, started = SharingStarted.Eagerly, emptyList())

    /**
     * Until the school properties arrive, this emits true, because the starting list is empty.
     */
    val hasVideoCalls = schoolProhibitedTypeProperties.map {
        !it.contains(SchoolPropertiesType.VIDEO_CALLS)
    }

    /**
     * Null means "never loaded". The public messages flow filters it out and starts from an empty
     * list, so collectors never see null.
     */
    private val _messages = MutableStateFlow<List<ConversationItem>?>(null)
    val messages: StateFlow<List<ConversationItem>> = _messages
        .filterNotNull()
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    /**
     * With capacity 1, one scroll request waits in the buffer until the screen collects it. A
     * second send before that suspends the sender.
     */
    internal val _scrollToBottom = Channel<Any>(capacity = 1)
    val scrollToBottom: Flow<Any> = _scrollToBottom.receiveAsFlow()
    private val _scrollToPosition = Channel<Int>(capacity = 1)
    val scrollToPosition: Flow<Int> = _scrollToPosition.receiveAsFlow()
    /**
     * This is a rendezvous channel: send suspends the launching coroutine until the screen
     * receives the file info.
     */
    private val _sendFile = Channel<SendFileInfo>()
    val sendFile: Flow<SendFileInfo> = _sendFile.receiveAsFlow()
    private val _showAttachmentsSizeLimit = Channel<Any>()
    val showAttachmentsSizeLimit: Flow<Any> = _showAttachmentsSizeLimit.receiveAsFlow()
    private val _sendText = MutableStateFlow("")
    val sendText = _sendText.asStateFlow()
    private val _quotedMessage = MutableStateFlow<ConversationItem.Message?>(null)
    val quotedMessage = _quotedMessage.asStateFlow()
    val conversationInfoTopic = getConversation().map { it.topic }
    /**
     * Pairs the open level with whether the conversation has user groups, and re-emits when either
     * mapped value changes.
     */
    val conversationOpenLevelWithType: Flow<Pair<ConversationOpenLevel, Boolean>> = combine(
        getConversation().map { it.openLevel },
        getConversation().map { it.hasUserGroups }
    ) { openLevel, hasUserGroups -> openLevel to hasUserGroups }
    val isSendEnabled = sendText.map { text -> text.isNotBlank() }

    private val _openVideoCall = Channel<VideoCallData>()
    val openVideoCall = _openVideoCall.receiveAsFlow()

    private val _onTranslateClickAction = MutableSharedFlow<ConversationItem.Message>()
    val onTranslateClickAction = _onTranslateClickAction.asSharedFlow()

    private val _translationDisabledDialogText = MutableSharedFlow<Int>()
    val translationDisabledDialogText = _translationDisabledDialogText.asSharedFlow()
    /**
     * The value is false until the admin check completes, and it stays false if the check fails.
     */
    val isTranslationAllowed: StateFlow<Boolean> = flow {
        val params = IsTranslationAllowedBySchoolAdminUseCase.Params()
        emit(isTranslationAllowedBySchoolAdminUseCase(params))
    }
        .map { (it as? Result.Success)?.value ?: false }
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    private val _openFile = Channel<OpenFilesPager>(capacity = 1)
    val openFile: Flow<OpenFilesPager> = _openFile.receiveAsFlow()

    /**
     * The value is read once, from the first conversation emission, and replayed. Every later
     * reload asks for messages with the same last-read id, even after the conversation has been
     * marked read.
     */
    private val lastReadMessageId = flow {
        emit(getConversation().first().lastReadMessageId)
    }.shareIn(viewModelScope, SharingStarted.Eagerly, replay = 1)

    /**
     * Each distinct conversation value starts a new load. Equal consecutive values are skipped, so
     * they do not reload the list.
     */
    init {
        getConversation()
            .distinctUntilChanged()
            .onEach { loadMessages() }
            .launchIn(viewModelScope)
    }

    /**
     * The returned Job lets callers act once the load and its error handling have finished.
     */
    private fun loadMessages() = viewModelScope.launch {
        showProgressLiveData.value = true
        // The third argument is always true in this class.
        val params = GetConversationMessagesUseCase.Params(conversationId, lastReadMessageId.first(), true)
        when (val result = getConversationMessagesUseCase(params)) {
            is Result.Success -> {
                // keep the expanded/translated state of messages that are already shown
                val messages = result.value
                    .map { item ->
                        if (item !is ConversationItem.Message.ConversationInterlocutorMessage) item
                        else {
                            // Looks the message up by id in the list shown now. For example, a
                            // reloaded message 42 keeps isTranslated = true and its translation if
                            // the old 42 had them. Messages that are new or not from an
                            // interlocutor are used as the server sent them.
                            messages.value.firstOrNull { it is ConversationItem.Message && it.id == item.id }
                                ?.let { it as ConversationItem.Message }
                                ?.let {
                                    item.copy(
                                        isExpandedText = it.isExpandedText,
                                        isTranslated = it.isTranslated,
                                        translation = it.translation
                                    )
                                } ?: item
                        }
                    }
                // getAndUpdate returns the previous value, so the result is true only when the
                // list was null before this store. Later reloads never move the scroll position
                // here.
                val firstTimeLoaded = _messages.getAndUpdate { messages } == null
                if (firstTimeLoaded) {
                    // If the NewMessages marker sits at index 2 of [A, B, NewMessages, C], the
                    // screen scrolls to 2. Without a marker, it scrolls to the bottom.
                    val newMessagesItemIndex = messages.indexOf(ConversationItem.NewMessages)
                    if (newMessagesItemIndex != -1) {
                        _scrollToPosition.send(newMessagesItemIndex)
                    } else {
                        _scrollToBottom.send(Any())
                    }
                }
            }
            is Result.Failure.MobileServiceError -> {
                if (result.errorCode == FORBIDDEN_ERROR_CODE) {
                    // The event is sticky, so the conversation list reloads even if it subscribes
                    // after this post.
                    SchoolFoxApplication.getEventBus().postSticky(ReloadConversationListEvent())
                    showErrorActionLiveData.value = DialogInfo(
                        R.string.you_do_not_have_access_to_conv,
                        neutralButtonListener = DialogsUtils.NeutralButtonListener { closeScreen() }
                    )
                } else {
                    showErrorActionLiveData.value = DialogInfo(R.string.server_error_message)
                }
            }
            else -> {
                showErrorActionLiveData.value = DialogInfo(R.string.server_error_message)
            }
        }
        // This runs after success and after failure alike. The call itself returns at once if
        // nothing is unread.
        markConversationAsRead()
        showProgressLiveData.value = false
    }

    fun updateSendText(text: String) {
        _sendText.value = text
    }

    fun sendMessage() {
        viewModelScope.launch {
            // Sends the current draft together with the id of the quoted message, or null when
            // nothing is quoted.
            val params = SendConversationMessageUseCase.Params(conversationId, sendText.value, quotedMessage.value?.id)
            when (val result = sendConversationMessageUseCase(params)) {
                is Result.Failure.MobileServiceError -> {
                    if (result.errorCode == FORBIDDEN_ERROR_CODE) {
                        SchoolFoxApplication.getEventBus().postSticky(ReloadConversationListEvent())
                        showErrorActionLiveData.value = DialogInfo(
                            R.string.you_can_not_post_in_conv,
                            neutralButtonListener = DialogsUtils.NeutralButtonListener { closeScreen() }
                        )
                    } else {
                        showErrorActionLiveData.value = DialogInfo(R.string.server_error_message)
                    }
                }
                is Result.Failure<*> -> {
                    showErrorActionLiveData.value = DialogInfo(R.string.server_error_message)
                }
                is Result.Success -> {
                    // The draft and the quote are cleared only on success, so a failed send keeps
                    // what the user typed.
                    _sendText.value = ""
                    _quotedMessage.emit(null)
                    SchoolFoxApplication.getEventBus().postSticky(ReloadConversationListEvent())
                    // The completion callback is not a suspend function, so the scroll is launched
                    // as a new coroutine. It runs once the reload job ends, including when the job
                    // is cancelled.
                    loadMessages().invokeOnCompletion {
                        viewModelScope.launch {
                            _scrollToBottom.send(Any())
                        }
                    }
                }
            }
        }
    }

    fun openVideoCall() {
        viewModelScope.launch {
            // Only the first inventory emission is used. A failed or missing inventory passes a
            // null pupilId.
            val inventory = currentInventoryFlowUseCase.execute(CurrentInventoryFlowUseCase.Params()).first().getValueOrNull()
            _openVideoCall.send(
                VideoCallData(
                    conversationId,
                    inventory?.pupilId,
                    conversationClosed = getConversation().first().isClosed,
                    hasVideoCalls = hasVideoCalls()
                )
            )
        }
    }

    /**
     * Takes a snapshot of the state at call time, unlike the hasVideoCalls flow field.
     */
    private fun hasVideoCalls() = !schoolProhibitedTypeProperties.value.contains(SchoolPropertiesType.VIDEO_CALLS)

    fun onTranslateClick(item: ConversationItem.Message) {
        viewModelScope.launch {
            // The branches are checked in order. An admin block wins over everything else, and a
            // message that is already translated or already has a translation toggles without
            // asking for permission.
            when {
                !isTranslationAllowed.value -> _translationDisabledDialogText.emit(R.string.translation_deactivated_by_school_administrator)
                item.isTranslated || !item.translation.isNullOrEmpty() -> translateMessage(item)
                else -> {
                    val params = IsTranslatePermissionNeededUseCase.Params()
                    val result = isTranslatePermissionNeededUseCase(params).first()
                    // If the permission lookup fails, the code treats permission as needed, so the
                    // user is asked.
                    val isTranslatePermissionNeeded = (result as? Result.Success)?.value ?: true
                    if (isTranslatePermissionNeeded) {
                        _onTranslateClickAction.emit(item)
                    } else {
                        translateMessage(item)
                    }
                }
            }
        }
    }

    /**
     * Passing null removes the quote.
     */
    fun replyToMessage(item: ConversationItem.Message?) = viewModelScope.launch {
        _quotedMessage.emit(item)
    }

    fun setTranslationPermissionNotNeeded() {
        viewModelScope.launch {
            setTranslatePermissionNotNeededUseCase(SetTranslatePermissionNotNeededUseCase.Params())
        }
    }

    /**
     * Only ConversationInterlocutorMessage entries are fetched or toggled. Any other message with
     * the same id is left as it is.
     */
    fun translateMessage(item: ConversationItem.Message) {
        viewModelScope.launch {
            val updated = messages.value.map {
                if (it is ConversationItem.Message.ConversationInterlocutorMessage && it.id == item.id) {
                    // The server is called only when no translation is stored yet, so a message
                    // translated before toggles without another request.
                    if (!it.isTranslated && it.translation.isNullOrEmpty()) {
                        showProgressLiveData.value = true
                        val params = TranslateConversationMessageUseCase.Params(conversationId, it.id)
                        when (val result = translateConversationMessageUseCase(params)) {
                            is Result.Success -> {
                                // Stores the text on the existing message object before the copy
                                // below is made.
                                it.translation = result.value
                            }
                            is Result.Failure.MobileServiceError -> {
                                if (result.errorCode == FORBIDDEN_ERROR_CODE) {
                                    SchoolFoxApplication.getEventBus().postSticky(ReloadConversationListEvent())
                                    showErrorActionLiveData.value = DialogInfo(
                                        R.string.you_do_not_have_access_to_conv,
                                        neutralButtonListener = DialogsUtils.NeutralButtonListener { closeScreen() }
                                    )
                                } else {
                                    showErrorActionLiveData.value = DialogInfo(R.string.server_error_message)
                                }
                            }
                            is Result.Failure<*> -> {
                                showErrorActionLiveData.value = DialogInfo(R.string.server_error_message)
                            }
                        }
                    }

                    // Each call flips the flag, so the same click shows or hides the translation; a
                    // failed translation leaves the message as it was.
                    if (it.translation.isNullOrEmpty()) it else it.copy(isTranslated = !it.isTranslated)
                } else it
            }
            // Resets progress even when no request was made.
            showProgressLiveData.value = false
            // Only this message changes, in the list as it is now: a reload during the request stays.
            val translated = updated.find { it is ConversationItem.Message && it.id == item.id }
            _messages.value = _messages.value?.map { if (it is ConversationItem.Message && it.id == item.id) translated ?: it else it }
        }
    }

    private fun markConversationAsRead() {
        viewModelScope.launch {
            val conversation = getConversation().first()
            if (!conversation.hasUnreadMessages) return@launch
            val params = MarkAsReadConversationUseCase.Params(conversationId)
            markAsReadConversationUseCase(params)
            SchoolFoxApplication.getEventBus().postSticky(ReloadConversationListEvent())
        }
    }

    fun sendFile(attachment: AttachmentFile) {
        // The comparison uses the text after the last dot, and it is case-sensitive. For
        // "report.exe" it checks "exe"; a name with no dot, such as "README", is checked as a
        // whole.
        if (attachment.name.substringAfterLast(".") in Constants.RESTRICTED_FILES_TYPES) {
            showErrorActionLiveData.value = DialogInfo(R.string.files_not_supported)
            return
        }
        viewModelScope.launch {
            // A file over the limit sends only the size-limit event and never reaches _sendFile.
            if (attachment.fileSize > Constants.ATTACHMENT_SIZE_LIMIT) return@launch _showAttachmentsSizeLimit.send(Any())
            // Pairs the current draft with the file. The draft is not cleared here.
            _sendFile.send(SendFileInfo(conversationId, _sendText.value, attachment))
        }
    }

    /**
     * index is the attachment's position within the message, and it is passed to the pager
     * unchanged.
     */
    fun openFilePreview(index: Int, message: ConversationItem.Message) {
        viewModelScope.launch {
            _openFile.send(OpenFilesPager(conversationId, message.id, index))
        }
    }

    fun updateMessagesAndScrollToBottom() {
        loadMessages().invokeOnCompletion {
            viewModelScope.launch {
                _scrollToBottom.send(Any())
            }
        }
    }

    /**
     * Asks the base class to refresh the conversation. The init collector then reloads the
     * messages once the refreshed conversation differs from the previous one.
     */
    fun updateMessagesAfterPush() {
        updateConversation(true)
        viewModelScope.launch {
            // The StateFlow replays its current list first, so drop(1) skips that list. The scroll
            // waits for the next different list.
            messages.drop(1).first()
            _scrollToBottom.send(Any())
        }
    }

    /**
     * Carries the draft text along with the attachment, so the screen can send both together.
     */
    data class SendFileInfo(
        val conversationId: String,
        val text: String,
        val attachment: AttachmentFile,
    )
}
