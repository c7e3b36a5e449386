/*
 * Holds the attachments, the selected tab index and the message text for sending files to a
 * conversation, all as flows the screen collects. Picked files are filtered by type and size and
 * capped at ten, and the last kept file becomes the selected tab. Removal never drops the list
 * below one file. Sending passes the current text and all files to the use case in one call. It
 * then signals close on success, or hands the failure to the base dialog logic. One-off notices
 * for the size and count limits, and the close signal, go through conflated channels.
 */
package com.renvirix.presentation.screen.conversations.chat.files

import androidx.lifecycle.viewModelScope
import com.renvirix.R
import com.renvirix.common.Constants
import com.renvirix.data.entities.AttachmentFile
import com.renvirix.domain.conversations.SendConversationFilesUseCase
import com.renvirix.domain.model.Result
import com.renvirix.presentation.base.viewmodel.DialogInfo
import com.renvirix.presentation.dialog.AddFileBottomSheetDialog
import com.renvirix.presentation.screen.conversations.base.BaseConversationViewModel
import java.io.File
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

/**
 * The files picked for a conversation, one shown at a time, and the text sent along with them.
 */
class ConversationSendFilesViewModel(
    private val conversationId: String?,
    text: String?,
    file: AttachmentFile?,
    private val sendConversationFilesUseCase: SendConversationFilesUseCase
) : BaseConversationViewModel(conversationId.orEmpty()) {

    /**
     * Starts with the file the screen was opened with, or empty when none was given.
     */
    private val files = MutableStateFlow(listOfNotNull(file))
    val selectedFiles: Flow<List<AttachmentFile>> = files

    private val _currentTab = MutableStateFlow<Int?>(0)
    val currentTab: Flow<Int?> = _currentTab

    /**
     * The last file cannot be removed; going back drops it.
     */
    val showRemove = files.map { it.size > 1 }
    /**
     * A null tab reads as 0, and an index past the end of the list gives an empty name.
     */
    val toolbarName = combine(files, _currentTab) { files, tab -> files.getOrNull(tab ?: 0)?.name.orEmpty() }

    private val _sendText = MutableStateFlow(text.orEmpty())
    val sendText: Flow<String> = _sendText

    private val _onClose = Channel<Any>(Channel.CONFLATED)
    val onClose = _onClose.receiveAsFlow()

    private val _showAttachmentsSizeLimit = Channel<Any>(Channel.CONFLATED)
    val showAttachmentsSizeLimit: Flow<Any> = _showAttachmentsSizeLimit.receiveAsFlow()

    private val _showAttachmentsLimit = Channel<Any>(Channel.CONFLATED)
    val showAttachmentsLimit: Flow<Any> = _showAttachmentsLimit.receiveAsFlow()

    fun updateSendText(text: String) {
        _sendText.value = text
    }

    fun updateCurrentTab(value: Int) {
        _currentTab.value = value
    }

    /**
     * Files of a restricted type or over the size limit are refused, as the chat refuses them;
     * beyond 10 files the rest are refused too.
     */
    fun addFile(picked: List<AddFileBottomSheetDialog.PickedFile>) {
        val added = picked.map { AttachmentFile(it.path, File(it.path).length(), it.name) }
        // The extension is the text after the last dot; a name without a dot is checked whole.
        val allowed = added.filter { it.name.substringAfterLast(".") !in Constants.RESTRICTED_FILES_TYPES }
        if (allowed.size < added.size) showErrorActionLiveData.value = DialogInfo(R.string.files_not_supported)
        if (allowed.any { it.fileSize > Constants.ATTACHMENT_SIZE_LIMIT }) _showAttachmentsSizeLimit.trySend(Any())
        // Oversized files trigger the notice and are then dropped. For example, 8 existing files
        // plus 4 allowed small ones make 12. That shows the count notice and keeps the first 10,
        // so the last two picked files are lost.
        val all = files.value + allowed.filter { it.fileSize <= Constants.ATTACHMENT_SIZE_LIMIT }
        if (all.size > 10) _showAttachmentsLimit.trySend(Any())
        files.value = all.take(10)
        // Selects the last file kept, which may be an older one when the cap cut off all newly
        // picked files.
        _currentTab.value = files.value.lastIndex
    }

    fun deleteCurrentSelectedFile() {
        val tab = _currentTab.value ?: 0
        if (files.value.size < 2) return
        files.value = files.value.filterIndexed { index, _ -> index != tab }
        // Removing the last tab moves the selection to the new last index; for example, three
        // files with tab 2 leave two files and tab 1.
        _currentTab.value = minOf(tab, files.value.lastIndex)
    }

    fun sendMessage() {
        viewModelScope.launch {
            showProgressLiveData.value = true
            // A null conversation id is sent as an empty string.
            val params = SendConversationFilesUseCase.Params(conversationId.orEmpty(), _sendText.value, files.value)
            val result = sendConversationFilesUseCase(params)
            showProgressLiveData.value = false
            when (result) {
                is Result.Success -> _onClose.send(Any())
                is Result.Failure<*> -> showFailure(result, R.string.you_can_not_post_in_conv)
            }
        }
    }
}
