/*
 * Backs a pager that previews a conversation's attachment files and downloads the file on screen.
 * The attachment list is fetched once and shared. Failures become error dialogs. Successes feed
 * the files list, which is combined with the selected index to drive the page indicator and the
 * current file. The index starts at fileIndex and changes only through updateCurrentTab.
 * downloadCurrentFile reads the current file and shows progress while the download runs. It then
 * reports the saved path through a one-shot channel or shows an error dialog.
 */
package com.renvirix.presentation.screen.conversations.info.preview

import androidx.lifecycle.viewModelScope
import com.renvirix.R
import com.renvirix.domain.conversations.ConversationAttachmentFile
import com.renvirix.domain.conversations.DownloadConversationFileUseCase
import com.renvirix.domain.conversations.GetConversationAttachmentFilesUseCase
import com.renvirix.domain.model.Result
import com.renvirix.presentation.base.viewmodel.DialogInfo
import com.renvirix.presentation.screen.conversations.base.BaseConversationViewModel
import com.renvirix.presentation.screen.conversations.info.media_library.DownloadConversationAttachmentInfo
import com.renvirix.utils.DialogsUtils
import java.io.IOException
import java.net.HttpURLConnection
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.launch

class ConversationFilesPreviewViewModel(
    private val conversationId: String,
    private val messageId: String?,
    private val fileIndex: Int,
    private val getConversationAttachmentFilesUseCase: GetConversationAttachmentFilesUseCase,
    private val downloadConversationFileUseCase: DownloadConversationFileUseCase
) : BaseConversationViewModel(conversationId) {

    /**
     * Sharing eagerly with a replay of 1 makes the use case run once, when the view model is
     * built. Collectors that subscribe later get that same result instead of starting another
     * fetch.
     */
    private val _files: SharedFlow<Result<List<ConversationAttachmentFile>>> = flow {
        emit(
            getConversationAttachmentFilesUseCase(
                GetConversationAttachmentFilesUseCase.Params(
                    conversationId,
                    messageId,
                    false
                )
            )
        )
    }.shareIn(viewModelScope, SharingStarted.Eagerly, 1)

    /**
     * This flow stays cold until init launches it. A 403 shows an access dialog whose neutral
     * button sends to _closeConversation. Any other failure shows the generic server error.
     */
    private val filesErrorHandling = _files
        .filterIsInstance<Result.Failure<*>>()
        .onEach {
            when {
                it is Result.Failure.MobileServiceError && it.errorCode == HttpURLConnection.HTTP_FORBIDDEN -> {
                    showErrorActionLiveData.value = DialogInfo(
                        message = R.string.you_do_not_have_access_to_conv,
                        neutralButtonListener = object : DialogsUtils.NeutralButtonListener {
                            override fun onNeutralButtonClicked() {
                                _closeConversation.trySend(Any())
                            }
                        }
                    )
                }
                else -> showErrorActionLiveData.value = DialogInfo(
                    R.string.server_error_message
                )
            }
        }

    /**
     * Only Success.Value results are unwrapped here. If the fetch failed, this never emits, so
     * currentTab, selectedItem and currentItem never emit either.
     */
    val files = _files
        .filterIsInstance<Result.Success.Value<List<ConversationAttachmentFile>>>()
        .map { it.value }
        .shareIn(viewModelScope, SharingStarted.Eagerly, 1)
    private val _currentTab = MutableStateFlow(fileIndex)
    /**
     * flatMapLatest holds back the selected index until the file list has arrived. After that, it
     * follows every change to _currentTab.
     */
    val currentTab: Flow<Int> = files.flatMapLatest { _currentTab }
    /**
     * The page indicator's pair: the 1-based position of the file shown and the number of files.
     */
    val selectedItem = _currentTab.combine(files) { position, files -> position + 1 to files.size }
    /**
     * Expects the index to be within 0 until files.size. For example, fileIndex 5 with three files
     * makes the list lookup throw.
     */
    val currentItem = _currentTab.combine(files) { position, files ->
        files[position]
    }

    /**
     * A capacity of 1 lets one download result wait until the screen collects it. receiveAsFlow
     * hands each result to a single collector only once.
     */
    private val _fileDownloadedAction =
        Channel<DownloadConversationAttachmentInfo>(1)
    val fileDownloadedAction = _fileDownloadedAction.receiveAsFlow()

    init {
        filesErrorHandling.launchIn(viewModelScope)
    }

    /**
     * The value is stored as given, with no bounds check. The caller must pass a position inside
     * the loaded files list.
     */
    fun updateCurrentTab(value: Int) {
        _currentTab.value = value
    }

    fun downloadCurrentFile() {
        // The progress flag is set before first(), so it stays true while the list is still
        // loading as well as during the download.
        viewModelScope.launch {
            showProgressLiveData.value = true
            // Suspends until both the index and the file list are available. It then takes the
            // file at the current position.
            val file = currentItem.first()
            val params = DownloadConversationFileUseCase.Params(
                conversationId,
                file.id,
                file.name
            )
            val result = downloadConversationFileUseCase(params)
            showProgressLiveData.value = false
            // A 404 from the download gets the file-not-found message here, before handleError is
            // reached. The else branch casts, so any result that is not a Success must be a
            // Failure.
            when {
                result is Result.Success -> _fileDownloadedAction.send(
                    DownloadConversationAttachmentInfo(
                        filePath = result.value.absolutePath,
                        fileName = file.name
                    )
                )
                result is Result.Failure.MobileServiceError && result.errorCode == HttpURLConnection.HTTP_NOT_FOUND ->
                    showErrorActionLiveData.value =
                        DialogInfo(R.string.file_not_found)
                else -> handleError(result as Result.Failure<*>)
            }
        }
    }

    private fun handleError(failure: Result.Failure<*>) {
        // Only MobileServiceError failures produce a dialog, and only for the codes listed below.
        // Other failure types and other codes show nothing.
        when {
            failure is Result.Failure.MobileServiceError -> {
                when (failure.errorCode) {
                    HttpURLConnection.HTTP_FORBIDDEN -> {
                        showErrorActionLiveData.value = DialogInfo(
                            R.string.fox_drive_forbidden,
                            false
                        )
                    }
                    HttpURLConnection.HTTP_NOT_FOUND -> {
                        showErrorActionLiveData.value = DialogInfo(
                            R.string.fox_drive_not_found,
                            false
                        )
                    }
                    HttpURLConnection.HTTP_UNAUTHORIZED -> {
                        showErrorActionLiveData.value = DialogInfo(
                            R.string.error_alert_unauthorized,
                            false
                        )
                    }
                    // Codes 400, 500 and 0 show the server error unless the cause two levels down
                    // is an IOException. For example, a 0 code wrapping a connection IOException
                    // shows no dialog.
                    HttpURLConnection.HTTP_BAD_REQUEST,
                    HttpURLConnection.HTTP_INTERNAL_ERROR,
                    0 -> {
                        // Connection problems are not reported as server errors
                        if (failure.error?.cause?.cause !is IOException) {
                            showErrorActionLiveData.value = DialogInfo(
                                R.string.server_error_message
                            )
                        }
                    }
                }
            }
        }
    }
}
