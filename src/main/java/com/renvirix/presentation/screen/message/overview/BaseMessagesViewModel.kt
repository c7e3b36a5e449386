/*
 * Provides the state every messages list shares: the selected tab, the next page to load, the
 * search filter and the organisation settings used for queries. The use cases are taken from
 * Koin's global context, so Koin must be started before a subclass is created. Paging keeps the
 * next page number and stops once a page comes back empty, and onLoad resets both so the next load
 * replaces the list. Marking a message done or to do syncs the other tabs before the list is
 * reset.
 */
package com.renvirix.presentation.screen.message.overview

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.renvirix.data.enums.OrganizationEmployeesType
import com.renvirix.data.enums.OrganizationParticipantsType
import com.renvirix.data.enums.RoleType
import com.renvirix.data.enums.SchoolPropertiesType
import com.renvirix.data.model.message.MessageInfoItem
import com.renvirix.domain.common.GetActiveRoleUseCase
import com.renvirix.domain.messages.GetMessageUseCase
import com.renvirix.domain.messages.GetMessagesUseCase
import com.renvirix.domain.messages.MarkMessageDoneOrToDoUseCase
import com.renvirix.domain.model.getValueOrNull
import com.renvirix.domain.schoolproperties.GetSchoolProhibitedPropertiesByIdUseCase
import com.renvirix.presentation.base.viewmodel.BaseViewModel
import com.renvirix.presentation.base.viewmodel.ConflatedJob
import com.renvirix.presentation.model.messages.MessageDetailsData
import com.renvirix.presentation.model.messages.MessagesFilter
import com.renvirix.presentation.model.messages.SearchFilter
import com.renvirix.presentation.base.viewmodel.ActionLiveData
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent

/**
 * The state every messages list shares: the tab, the page, the search filter and the class's ids
 * and wording; paging, and moving a message between the to-do and done tabs.
 */
abstract class BaseMessagesViewModel : BaseViewModel() {

    /**
     * Fetched from Koin's global context instead of the constructor, so subclasses need no
     * parameters for these.
     */
    private val getMessagesUseCase: GetMessagesUseCase = KoinJavaComponent.get(GetMessagesUseCase::class.java)
    protected val getMessageUseCase: GetMessageUseCase = KoinJavaComponent.get(GetMessageUseCase::class.java)
    private val markMessageDoneOrToDoUseCase: MarkMessageDoneOrToDoUseCase = KoinJavaComponent.get(MarkMessageDoneOrToDoUseCase::class.java)

    val schoolIdLiveData = MutableLiveData<String>()
    val pupilIdLiveData = MutableLiveData<String>()
    /**
     * The employee and participants types feed only the query parameters. When unset, they default
     * to teachers and parents of children.
     */
    val employeeTypeLiveData = MutableLiveData<OrganizationEmployeesType>()
    val participantsTypeLiveData = MutableLiveData<OrganizationParticipantsType>()

    /**
     * Starts on the to-do tab.
     */
    val currentTabLiveData = MutableLiveData(MessagesFilter.TO_DO)
    val messagesLiveData = MutableLiveData<List<MessageInfoItem>>()
    /**
     * Holds the page to load next, not the page last shown.
     */
    val pageNumberLiveData = MutableLiveData(1)
    val searchFilterLiveData = MutableLiveData(SearchFilter.NONE)
    val openMessageActionLiveData = ActionLiveData<MessageDetailsData>()
    protected val loadMessagesJob = ConflatedJob()
    /**
     * Becomes true when a page other than the first comes back empty. Only a page-1 load ignores
     * it.
     */
    private var isLastPage = false

    private val isParentLiveData = MutableLiveData<Boolean>()
    /**
     * Stays true until the school's prohibited properties say otherwise, and also when that lookup
     * fails.
     */
    private var hasVideoCalls = true

    init {
        viewModelScope.launch {
            // Keeps collecting, so a change of active role updates isParent while the view model
            // lives.
            KoinJavaComponent.get<GetActiveRoleUseCase>(GetActiveRoleUseCase::class.java)
                .execute(GetActiveRoleUseCase.Params).collect { isParentLiveData.value = it == RoleType.PARENT }
        }
        viewModelScope.launch {
            // Video calls are allowed unless VIDEO_CALLS is in the prohibited set. A failed result
            // counts as an empty set.
            KoinJavaComponent.get<GetSchoolProhibitedPropertiesByIdUseCase>(GetSchoolProhibitedPropertiesByIdUseCase::class.java)
                .invoke(GetSchoolProhibitedPropertiesByIdUseCase.Params())
                .collect { hasVideoCalls = SchoolPropertiesType.VIDEO_CALLS !in it.getValueOrNull().orEmpty() }
        }
    }

    fun isParent(): LiveData<Boolean> = isParentLiveData

    fun hasVideoCalls(): Boolean = hasVideoCalls

    override fun onLoad(withSync: Boolean) {
        // Resets paging so that the next loadMoreMessages replaces the list instead of appending
        // to it.
        isLastPage = false
        pageNumberLiveData.value = 1
    }

    /**
     * The tab's first page shows: the next drag to the end of the list loads the second.
     */
    fun onFirstPageShown() {
        isLastPage = false
        // Skips straight to page 2 because the first page is already on screen.
        pageNumberLiveData.value = 2
    }

    /**
     * Moves the message at the backend, syncs the other tab's first page, then shows the tab again
     * from its first page: both tabs show the message where it now is.
     */
    open fun markMessageDoneOrToDo(messageId: String, isDone: Boolean) {
        viewModelScope.launch {
            // The result of the move is not checked. Every tab other than the current one is then
            // fetched again from page 1 with sync, and the fetched lists are discarded. For
            // example, from the to-do tab only the done tab is synced, and from the events tab
            // both to do and done are synced.
            markMessageDoneOrToDoUseCase(MarkMessageDoneOrToDoUseCase.Params(messageId, isDone)).getValueOrNull()
            (listOf(MessagesFilter.TO_DO, MessagesFilter.DONE) - currentTabLiveData.value).forEach { getMessagesUseCase(params(1, true, it)) }
            pageNumberLiveData.value = 1
            // Resets paging for the current tab.
            onLoad(true)
        }
    }

    /**
     * Does nothing by default. Subclasses may override it.
     */
    open suspend fun getUnreadStatus() {}

    /**
     * The next page of the tab, added to the list; from the first page, the list anew.
     */
    fun loadMoreMessages() {
        // An unset page counts as the first.
        val page = pageNumberLiveData.value ?: 1
        // Page 1 always loads, so a reload works even after the last page was reached.
        if (page > 1 && isLastPage) return
        loadMessagesJob += viewModelScope.launch {
            showProgressLiveData.value = true
            // Syncs only when the internet is available. The current tab falls back to to do
            // inside params.
            val messages = getMessagesUseCase(params(page, isInternetAvailable(), currentTabLiveData.value)).getValueOrNull()
            if (messages != null) {
                // For example, when page 3 comes back empty, the last-page flag is set and the
                // page stays at 3, so later calls stop at the check above.
                isLastPage = messages.isEmpty()
                // Page 1 replaces the list. Later pages are appended to what is already shown.
                messagesLiveData.value = if (page == 1) messages else messagesLiveData.value.orEmpty() + messages
                if (messages.isNotEmpty()) pageNumberLiveData.value = page + 1
            }
            // Runs whether or not the load succeeded. A failed load keeps the old list and page.
            showProgressLiveData.value = false
        }
    }

    /**
     * The fifth argument is always null. A missing tab, filter or type falls back to to do, no
     * filter, teachers and parents of children.
     */
    private fun params(page: Int, withSync: Boolean, tab: MessagesFilter?) = GetMessagesUseCase.Params(
        page, withSync, tab ?: MessagesFilter.TO_DO, searchFilterLiveData.value ?: SearchFilter.NONE, null,
        employeeTypeLiveData.value ?: OrganizationEmployeesType.TEACHERS,
        participantsTypeLiveData.value ?: OrganizationParticipantsType.PARENTS_OF_CHILDREN
    )
}
