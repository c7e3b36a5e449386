/*
 * Backs a conversations list screen by loading pages through GetConversationsUseCase and
 * publishing the latest list on a replaying shared flow, while one-shot UI events (scroll, pin
 * done, open conversation, forced sync, banner visibility) go out through channels read as flows.
 * A change of the current school id, a refresh or an explicit load resets paging to page 1 and
 * reloads. pageNumberLiveData holds the paging state, with -1 meaning no further pages, and
 * loadMessagesJob receives both next-page and pin-triggered reloads.
 */
package com.renvirix.presentation.screen.conversations

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.renvirix.R
import com.renvirix.data.model.conversations.ConversationInfo
import com.renvirix.data.model.conversations.ConversationsParams
import com.renvirix.data.source.conversations.ConversationsRepository
import com.renvirix.domain.common.GetCurrentUserInfoUseCase
import com.renvirix.domain.conversations.ChangePinnedStatusUseCase
import com.renvirix.domain.conversations.GetConversationsUseCase
import com.renvirix.domain.conversations.GetMessageBannerVisibilityUseCase
import com.renvirix.domain.conversations.UpdateMessageBannerVisibilityUseCase
import com.renvirix.domain.inventory.CurrentInventoryFlowUseCase
import com.renvirix.domain.model.Result
import com.renvirix.domain.model.getValueOrNull
import com.renvirix.presentation.base.viewmodel.BaseSchoolClassViewModel
import com.renvirix.presentation.base.viewmodel.ConflatedJob
import com.renvirix.presentation.base.viewmodel.DialogInfo
import com.renvirix.presentation.model.conversations.ConversationData
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class ConversationsViewModel(
    private val getConversationsUseCase: GetConversationsUseCase,
    private val getCurrentUserInfoUseCase: GetCurrentUserInfoUseCase,
    private val currentInventoryFlowUseCase: CurrentInventoryFlowUseCase,
    private val updateMessageBannerVisibilityUseCase: UpdateMessageBannerVisibilityUseCase,
    private val getMessageBannerVisibilityUseCase: GetMessageBannerVisibilityUseCase,
    internal val changePinnedStatusUseCase: ChangePinnedStatusUseCase
) : BaseSchoolClassViewModel() {

    /**
     * Both loadMoreConversationItems and changePinStatusEverywhere add their loading coroutines
     * here with +=.
     */
    private val loadMessagesJob = ConflatedJob()

    /**
     * Holds 1 after a reload and is raised before a next-page request finishes. It becomes -1 once
     * a page brings no new items, which stops further paging.
     */
    private val pageNumberLiveData = MutableLiveData(1)
    val pageNumber: LiveData<Int> = pageNumberLiveData

    /**
     * replay = 1 lets late collectors, and conversations.first() in loadMoreConversationItems,
     * read the last emitted list; first() suspends until something has been emitted.
     */
    private val _conversations = MutableSharedFlow<List<ConversationInfo>>(replay = 1)
    val conversations: SharedFlow<List<ConversationInfo>> = _conversations.asSharedFlow()

    /**
     * Each of these channels delivers an event to a single collector, and send suspends until that
     * event is received.
     */
    private val _scrollAction = Channel<Any>()
    val scrollAction = _scrollAction.receiveAsFlow()

    internal val _pinAction = Channel<Any>()
    val pinAction = _pinAction.receiveAsFlow()

    private val _openConversation = Channel<ConversationData>()
    val openConversation = _openConversation.receiveAsFlow()

    /**
     * Also true after a non-403 failure, because that path emits an empty list.
     */
    val showPlaceholder = conversations.map {
        it.isEmpty()
    }

    private val _doSyncForError = Channel<Any>()
    val doSyncForError = _doSyncForError.receiveAsFlow()

    /**
     * The state starts as null, so the init collector runs one load for null and then another when
     * the first school id arrives. Repeated equal ids are not re-emitted.
     */
    private val currentSchoolId = currentInventoryFlowUseCase(CurrentInventoryFlowUseCase.Params())
        .mapNotNull { it.getValueOrNull() }
        .map { it.schoolId }
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    private val _needToShowBanner = Channel<Boolean>()
    val needToShowBanner = _needToShowBanner.receiveAsFlow()

    init {
        checkBannerVisibility()
        // reload conversations whenever the current school changes
        currentSchoolId.onEach {
            pageNumberLiveData.value = 1
            syncConversations(
                withSync = isInternetAvailable()
            )
        }.launchIn(viewModelScope)
    }

    /**
     * Without internet the notice is shown but the load still runs, reading local data with
     * withSync false.
     */
    override fun onRefresh() {
        val internetIsAvailable = isInternetAvailable()
        if (!internetIsAvailable) {
            showNoInternetConnectionActionLiveData.value = Any()
        }
        onLoad(withSync = internetIsAvailable)
    }

    override fun onLoad(withSync: Boolean) {
        pageNumberLiveData.value = 1
        viewModelScope.launch {
            syncConversations(withSync)
        }
    }

    /**
     * Only a Result.Success.Value sends a value, and any other result leaves the banner event
     * unsent.
     */
    private fun checkBannerVisibility() = viewModelScope.launch {
        val result = getMessageBannerVisibilityUseCase(
            GetMessageBannerVisibilityUseCase.Params()
        )
        if (result is Result.Success.Value) {
            _needToShowBanner.send(result.value)
        }
    }

    private suspend fun syncConversations(withSync: Boolean) {
        showProgressLiveData.value = true

        // Falls back to page 1 if the LiveData is unset.
        val pageNumber = pageNumberLiveData.value ?: 1
        val params = GetConversationsUseCase.Params(
            withSync = withSync, pageNumber = pageNumber
        )

        val result = getConversationsUseCase(params)
        if (result is Result.Success) {
            _conversations.emit(result.value)
            _scrollAction.send(Any())
        } else if (result is Result.Failure<*>) {
            when {
                // A 403 from the mobile service asks the screen to sync instead of showing an
                // error, and the current list is left as it was.
                result is Result.Failure.MobileServiceError && result.errorCode == FORBIDDEN_ERROR_CODE -> {
                    _doSyncForError.send(Any())
                }

                else -> {
                    showErrorActionLiveData.value = DialogInfo(R.string.server_error_message)
                    _conversations.emit(listOf())
                }
            }
        }
        // Also reached after a 403, so the progress indicator is always cleared.
        showProgressLiveData.value = false
    }

    /**
     * A request runs only when no progress is shown and paging has not ended.
     */
    fun loadMoreConversationItems() {
        val pageNumber = pageNumberLiveData.value ?: 1
        if (showProgressLiveData.value != true && pageNumber >= 0) {
            loadMessagesJob += viewModelScope.launch {
                // Captures the list from before the request so its size can be compared with the
                // next page's result.
                val allItems = conversations.first()
                val newPageNumber = pageNumber + 1
                val result = getConversationsUseCase(
                    GetConversationsUseCase.Params(
                        withSync = false,
                        pageNumber = newPageNumber
                    )
                )
                // On failure nothing is emitted, and the already raised page number stays as it
                // is.
                val newItems = result.getValueOrNull() ?: return@launch
                _conversations.emit(newItems)

                // no new items arrived, so there are no more pages
                if (newItems.size == allItems.size) {
                    pageNumberLiveData.value = -1
                }
            }

            // Runs right away, before the launched request completes.
            pageNumberLiveData.value = pageNumber + 1
        }
    }

    fun onConversationItemClicked(id: String) {
        openConversation(id)
    }

    private fun openConversation(id: String) = viewModelScope.launch {
        // Without current user info, no conversation is opened.
        val currentUserInfo =
            getCurrentUserInfoUseCase(Any()).getValueOrNull() ?: return@launch

        val conversationData = ConversationData(
            conversationId = id,
            schoolClassId = currentUserInfo.schoolClassId,
            pupilId = currentUserInfo.pupilId.takeIf { it.isNotBlank() }
        )
        _openConversation.send(conversationData)
    }

    fun changePinStatus(id: String, isPinned: Boolean) {
        changePinStatusEverywhere(id, isPinned)
    }

    private fun changePinStatusEverywhere(id: String, isPinned: Boolean) {
        // The blocking progress covers the pin change, the reload and the pin event.
        showBlockingProgressLiveData.value = true
        viewModelScope.launch {
            changePinnedStatusUseCase(ChangePinnedStatusUseCase.Params(id, isPinned))
            // The loaded pages as the change stored them, also over a next page begun before it.
            val pages = pageNumberLiveData.value?.takeIf { it > 0 } ?: ConversationsRepository.ALL_PAGES
            launch {
                getConversationsUseCase(GetConversationsUseCase.Params(withSync = false, pageNumber = pages)).getValueOrNull()?.let { _conversations.emit(it) }
            }.also { loadMessagesJob += it }.join()
            _pinAction.send(Any())
            showBlockingProgressLiveData.value = false
        }
    }

    fun loadFromPush(discussionParams: ConversationsParams?) {
        // A null parameter object or a null conversation id does nothing.
        discussionParams?.let {
            it.conversationId?.let { conversationId -> openConversation(conversationId) }
        }
    }

    fun onCloseBannerClicked() = viewModelScope.launch {
        // The hidden state is stored before the screen is told to hide the banner.
        updateMessageBannerVisibilityUseCase(
            UpdateMessageBannerVisibilityUseCase.Params(isVisible = false)
        )
        _needToShowBanner.send(false)
    }

    /**
     * Declared after init, but it is only used from coroutines and calls made after construction.
     */
    internal val showBlockingProgressLiveData = MutableLiveData<Boolean>()
    val showBlockingProgress: LiveData<Boolean> = showBlockingProgressLiveData

    companion object {
        private const val FORBIDDEN_ERROR_CODE = 403
    }
}
