/*
 * Drives the messages overview screen: it loads messages, parent-teacher interviews, meetings and
 * meeting slots, and exposes them as LiveData for the screen to observe, plus one-shot
 * ActionLiveData events for navigation and pop-ups. Construction subscribes to the school's
 * prohibited properties and to the current inventory, then starts a first load. Each load runs
 * four use cases in parallel, stores whichever succeed, then re-reads page one of the current tab
 * through showMessages, which publishes the list and clears the progress flag. Derived values such
 * as messages, emptyState and parentTeacherMeetingEnabled are recomputed by CombinedLiveData when
 * a source changes. Feature-gated actions first ask whether the feature is enabled for the class,
 * then emit either a disabled event or the requested action.
 */
package com.renvirix.presentation.screen.message.overview

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.viewModelScope
import com.renvirix.R
import com.renvirix.common.extension.CombinedLiveData
import com.renvirix.data.entities.ParentTeacherInterviews
import com.renvirix.data.entities.ParentTeacherMeetings
import com.renvirix.data.enums.MessageTemplate
import com.renvirix.data.enums.MessageType
import com.renvirix.data.enums.OrganizationEmployeesType
import com.renvirix.data.enums.OrganizationParticipantsType
import com.renvirix.data.enums.SchoolPropertiesType
import com.renvirix.data.model.message.MessageInfoItem
import com.renvirix.data.model.message.MessageItemParams
import com.renvirix.domain.hint.GetIsHintShownUseCase
import com.renvirix.domain.hint.SetIsHintShownUseCase
import com.renvirix.domain.inventory.CurrentInventoryFlowUseCase
import com.renvirix.domain.inventory.GetUserRolesForSchoolUseCase
import com.renvirix.domain.meeting.GetMeetingSlotsByUserIdUseCase
import com.renvirix.domain.messages.GetMessageUseCase
import com.renvirix.domain.messages.GetMessagesUseCase
import com.renvirix.domain.messages.GetParentTeacherMeetingsUseCase
import com.renvirix.domain.messages.GetParentTeachersInterviewUseCase
import com.renvirix.domain.messages.GetUnreadMessagesInfoUseCase
import com.renvirix.domain.messages.IsReachedFeatureLimitUseCase
import com.renvirix.domain.messages.MarkSystemMessageAsReadUseCase
import com.renvirix.domain.model.FeatureForClassData
import com.renvirix.domain.model.Result
import com.renvirix.domain.model.getValueOrNull
import com.renvirix.domain.purchase.CheckIsFeatureEnabledForClassUseCase
import com.renvirix.domain.schoolproperties.GetSchoolProhibitedPropertiesByIdUseCase
import com.renvirix.presentation.base.viewmodel.ActionLiveData
import com.renvirix.presentation.base.viewmodel.ConflatedJob
import com.renvirix.presentation.base.viewmodel.DialogInfo
import com.renvirix.presentation.model.messages.FeatureUnitsType
import com.renvirix.presentation.model.messages.MessageDetailsData
import com.renvirix.presentation.model.messages.MessagesFilter
import com.renvirix.presentation.model.messages.SearchFilter
import com.renvirix.settings.Hint
import com.renvirix.tracking.TrackingEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow

/**
 * The three internal use cases and the internal LiveData fields further down can be reached from
 * the whole module, not only from this class.
 */
class MessagesViewModel(
    internal val getParentTeachersInterviewUseCase: GetParentTeachersInterviewUseCase,
    internal val getParentTeacherMeetingsUseCase: GetParentTeacherMeetingsUseCase,
    private val getUnreadMessagesInfoUseCase: GetUnreadMessagesInfoUseCase,
    private val markSystemMessageAsReadUseCase: MarkSystemMessageAsReadUseCase,
    internal val getMeetingSlotsByUserIdUseCase: GetMeetingSlotsByUserIdUseCase,
    private val checkIsFeatureEnabledForClassUseCase: CheckIsFeatureEnabledForClassUseCase,
    private val getMessagesUseCase: GetMessagesUseCase,
    private val currentInventoryFlowUseCase: CurrentInventoryFlowUseCase,
    private val setIsHintShownUseCase: SetIsHintShownUseCase,
    private val getIsHintShownUseCase: GetIsHintShownUseCase,
    private val isReachedFeatureLimitUseCase: IsReachedFeatureLimitUseCase,
    private val getUserRolesForSchoolUseCase: GetUserRolesForSchoolUseCase,
    private val getSchoolProhibitedPropertiesByIdUseCase: GetSchoolProhibitedPropertiesByIdUseCase
) : BaseMessagesViewModel() {

    /**
     * Receives an item whose message type resolves to the MEETING template; openMessageByType
     * sends every other type to the inherited openMessageActionLiveData instead.
     */
    private val _actionOpenMeeting = ActionLiveData<MessageInfoItem>()
    val openMeetingAction: LiveData<MessageInfoItem> get() = _actionOpenMeeting

    private val _showSearchMessagesAction = ActionLiveData<Int>()
    val showSearchMessagesAction: LiveData<Int> get() = _showSearchMessagesAction

    /**
     * Pairs the push parameters with the details built in loadFromPush, so the receiver gets both
     * at once.
     */
    private val _actionOpenMessageFromPush = ActionLiveData<Pair<MessageItemParams, MessageDetailsData>>()
    val openMessageFromPushAction: LiveData<Pair<MessageItemParams, MessageDetailsData>> get() = _actionOpenMessageFromPush

    private val _addEventToCalendar = ActionLiveData<MessageInfoItem>()
    val addEventToCalendarAction: LiveData<MessageInfoItem> get() = _addEventToCalendar

    private val _onFeatureDisabledAction = ActionLiveData<FeatureForClassData.Disabled>()
    val onFeatureDisabledAction: LiveData<FeatureForClassData.Disabled> get() = _onFeatureDisabledAction

    private val _onFeatureOnlyForWebAction = ActionLiveData<Int>()
    val onFeatureOnlyForWebAction: LiveData<Int> get() = _onFeatureOnlyForWebAction

    /**
     * Besides signalling, this holds the last item that passed the feature check, and
     * addEventToCalendar reads that stored value back later.
     */
    private val _checkPermissionAction = ActionLiveData<MessageInfoItem>()
    val checkPermissionAction: LiveData<MessageInfoItem> get() = _checkPermissionAction

    /**
     * Written only by getUnreadStatus; it stays without a value until that use case first
     * succeeds.
     */
    private val _hasUnreadToDoMessage = MutableLiveData<Boolean>()
    val hasUnreadToDoMessage: LiveData<Boolean> get() = _hasUnreadToDoMessage

    private val _hasUnreadDoneMessage = MutableLiveData<Boolean>()
    val hasUnreadDoneMessage: LiveData<Boolean> get() = _hasUnreadDoneMessage

    /**
     * ActionLiveData<Any> carries no payload; a fresh Any() only signals that the pop-up is due.
     */
    private val _showUpsellingPopUp = ActionLiveData<Any>()
    val showUpsellingPopUp: LiveData<Any> get() = _showUpsellingPopUp

    private val _showContactAdminPopUp = ActionLiveData<Any>()
    val showContactAdminPopUp: LiveData<Any> get() = _showContactAdminPopUp

    /**
     * Fired once, at the end of init.
     */
    private val _isReadyShowHints = ActionLiveData<Any>()
    val isReadyShowHints: LiveData<Any> get() = _isReadyShowHints

    /**
     * Carries the school id and the isSchoolHolder flag, and is set only for users whose role for
     * that school is admin.
     */
    private val _openWebPriceCalculator = ActionLiveData<Pair<String, Boolean>>()
    val openWebPriceCalculator: LiveData<Pair<String, Boolean>> get() = _openWebPriceCalculator

    /**
     * The Boolean is the isParent value at click time, paired with the meetings known then.
     */
    private val _openBookMeetingAction = ActionLiveData<Pair<Boolean, List<ParentTeacherMeetings>>>()
    val openBookMeetingAction: LiveData<Pair<Boolean, List<ParentTeacherMeetings>>> get() = _openBookMeetingAction

    /**
     * Carries true for parents and false otherwise, including when isParent has no value yet.
     */
    private val _showPopUpWindowAction = ActionLiveData<Boolean>()
    val showPopUpWindowAction: LiveData<Boolean> get() = _showPopUpWindowAction

    /**
     * Carries the template and the school id, which is "" when no school id is known.
     */
    private val _actionCreateMsg = ActionLiveData<Pair<MessageTemplate, String>>()
    val createMessageAction: LiveData<Pair<MessageTemplate, String>> get() = _actionCreateMsg

    /**
     * The Boolean tells whether the event to create is a video lesson.
     */
    private val _actionCreateEvent = ActionLiveData<Pair<Boolean, String>>()
    val createEventAction: LiveData<Pair<Boolean, String>> get() = _actionCreateEvent

    /**
     * Carries the EVENTS tab ordinal; it is sent when a push names the id "-1".
     */
    private val _actionShowMeetings = ActionLiveData<Int>()
    val showMeetingsAction: LiveData<Int> get() = _actionShowMeetings

    private val _actionCreateMsgOption = ActionLiveData<MessageType>()
    val createMessageOption: LiveData<MessageType> get() = _actionCreateMsgOption

    /**
     * Ids of unread system messages: markSystemMessageAsRead stores them while another tab is
     * open, and marks them read and empties the list on the EVENTS tab.
     */
    private val teacherInterviewMessageIdsLiveData = MutableLiveData<List<String>>()
    /**
     * Mirrors isHasUnreadMessages from the last successful unread-info result.
     */
    private val hasUnreadMessageLiveData = MutableLiveData<Boolean>()
    /**
     * Holds the coroutine started by onLoad; setCurrentTab uses the inherited loadMessagesJob
     * instead, so a tab switch and a reload are held in separate jobs.
     */
    private val reloadJob = ConflatedJob()
    /**
     * These three lists change only on a successful result in loadMessages or updateMeetingsSlots;
     * a failed call keeps the previous value.
     */
    internal val parentTeacherInterviewsLiveData = MutableLiveData<List<ParentTeacherInterviews>>()
    internal val parentTeacherMeetingsLiveData = MutableLiveData<List<ParentTeacherMeetings>>()
    internal val meetingsSlotsLiveData = MutableLiveData<List<MessageInfoItem>>()
    internal val schoolProhibitedTypePropertiesLiveData = MutableLiveData<List<SchoolPropertiesType>>()

    /**
     * The getter builds a new mapped LiveData on every read, so each access yields a different
     * instance; observers need to keep the one they received.
     */
    val hasUnreadEventMessage: LiveData<Boolean>
        get() = Transformations.map(teacherInterviewMessageIdsLiveData) { it.isNotEmpty() }

    /**
     * True unless the school prohibits CONSULTATION_DAY; it has no value until the first
     * successful prohibited-properties result arrives in init.
     */
    private val showConsultationDay: LiveData<Boolean> =
        Transformations.map(schoolProhibitedTypePropertiesLiveData) { prohibitedProperties ->
            !prohibitedProperties.contains(SchoolPropertiesType.CONSULTATION_DAY)
        }
    /**
     * Example: unread flag false and stored ids ["a"] give true; an unset source counts as false
     * or as an empty list.
     */
    val hasUnreadMessage: LiveData<Boolean> = CombinedLiveData(
        hasUnreadMessageLiveData,
        teacherInterviewMessageIdsLiveData
    ) { data ->
        val hasUnread = data[0] as? Boolean ?: false
        val teacherInterviewIds = data[1] as? List<*> ?: emptyList<String>()
        hasUnread || teacherInterviewIds.isNotEmpty()
    }
    // Emits only while the FAB hint has not been shown yet and marks it as shown
    val isFabHintNeeded: Flow<Boolean> = getIsHintShownUseCase
        .execute(GetIsHintShownUseCase.Params(Hint.FAB))
        .filter { isShown -> !isShown }
        .distinctUntilChanged()
        .onEach {
            // Records the hint as shown before map runs; map then emits true for non-parents and
            // also while isParent has no value yet.
            setIsHintShownUseCase(SetIsHintShownUseCase.Params(Hint.FAB))
        }
        .map { isParent().value != true }
    /**
     * Parents count meetings and everyone else counts interviews; isParent is read at recompute
     * time and is not a source, so a change to it alone does not recompute this value.
     */
    private val hasMeeting: LiveData<Boolean> = CombinedLiveData(parentTeacherInterviewsLiveData, parentTeacherMeetingsLiveData) { data ->
        val interviews = data[0] as List<ParentTeacherInterviews>
        val meetings = data[1] as List<ParentTeacherMeetings>
        if (isParent().value == true) {
            meetings.isNotEmpty()
        } else {
            interviews.isNotEmpty()
        }
    }
    /**
     * All three conditions must hold; missing values count as false. Example: a meeting exists and
     * the tab is EVENTS, but the school prohibits consultation days, so the result is false.
     */
    val parentTeacherMeetingEnabled: LiveData<Boolean> = CombinedLiveData(
        hasMeeting,
        currentTabLiveData,
        showConsultationDay
    ) { data ->
        val hasMeeting = data[0] as? Boolean ?: false
        val currentTab = data[1] as? MessagesFilter
        val showConsultationDay = data[2] as? Boolean ?: false
        hasMeeting && currentTab == MessagesFilter.EVENTS && showConsultationDay
    }

    /**
     * On EVENTS, existing meetings suppress the empty state even with no messages; other tabs
     * ignore meetings. The tab is read directly rather than as a source, so switching tabs alone
     * does not recompute this value.
     */
    val emptyState: LiveData<Boolean> = CombinedLiveData(
        messagesLiveData,
        showProgressLiveData,
        hasMeeting
    ) { data ->
        val messagesList = data[0] as List<MessageInfoItem>
        val showProgress = data[1] as Boolean
        val hasMeeting = data[2] as Boolean

        // Example on EVENTS: not loading, no meeting and no messages give true; while loading, the
        // result is false whatever the list holds.
        if (currentTabLiveData.value == MessagesFilter.EVENTS) {
            if (!showProgress && !hasMeeting) {
                messagesList.isEmpty()
            } else {
                false
            }
        } else {
            messagesList.isEmpty() && !showProgress
        }
    }

    /**
     * A null tab falls to the else branch, just as EVENTS does, and gets the event texts.
     */
    val emptyStateInfo: LiveData<Pair<Int, Int>> = Transformations.map(currentTabLiveData) { tab ->
        when (tab) {
            MessagesFilter.TO_DO -> R.string.message_empty_state_to_do to R.string.message_empty_state_info_to_do
            MessagesFilter.DONE -> R.string.message_empty_state_done to R.string.message_empty_state_info_done
            else -> R.string.message_empty_state_parent_event to R.string.message_empty_state_info_parent_event
        }
    }

    /**
     * On EVENTS, messages and meeting slots are merged in ascending date order; other tabs show
     * messages newest first, for example dates 1, 3, 2 become 3, 2, 1. Meeting slots change only
     * this value and are used only on EVENTS.
     */
    val messages: LiveData<List<MessageInfoItem>> = CombinedLiveData(
        messagesLiveData,
        meetingsSlotsLiveData,
        showConsultationDay
    ) { data ->
        val messagesData = data[0] as List<MessageInfoItem>
        val meetingsSlots = data[1] as List<MessageInfoItem>
        val isShowConsultationDays = data[2] as Boolean
        if (currentTabLiveData.value == MessagesFilter.EVENTS) {
            getEventsList(messagesData, meetingsSlots)
        } else {
            messagesData.sortedByDescending { it.date }
        }.filter { messageInfoItem ->
            val template = MessageTemplate.getMessageTemplateByName(messageInfoItem.messageType)
            // Items whose type resolves to no template give null, which is not MEETING, so they
            // always stay; MEETING items are dropped only while consultation days are prohibited.
            isShowConsultationDays || template != MessageTemplate.MEETING
        }
    }

    /**
     * Uses the filtered messages, so meetings hidden by the consultation-day rule count as absent
     * here.
     */
    val needShowParentTeacherMeetingWithEmptyListMessages: LiveData<Boolean> = CombinedLiveData(
        messages,
        parentTeacherMeetingEnabled
    ) { data ->
        val messagesList = data[0] as? List<*> ?: emptyList<MessageInfoItem>()
        val parentTeacherMeetingEnabled = data[1] as? Boolean ?: false

        messagesList.isEmpty() && parentTeacherMeetingEnabled
    }

    init {
        // flowOn moves only the upstream work to IO; the collect block runs in viewModelScope, so
        // the LiveData is set on the main thread. Failed results are filtered out and keep the
        // previous list.
        viewModelScope.launch {
            getSchoolProhibitedPropertiesByIdUseCase
                .invoke(GetSchoolProhibitedPropertiesByIdUseCase.Params())
                .flowOn(Dispatchers.IO)
                .filter { it is Result.Success }
                .collect { result ->
                    if (result is Result.Success) {
                        // The is check repeats the filter so that the smart cast to Success gives
                        // access to value.
                        schoolProhibitedTypePropertiesLiveData.value = result.value
                    }
                }
        }

        // Reload everything whenever the current class changes
        viewModelScope.launch {
            // collectLatest cancels the handling of an older inventory once a newer one is
            // emitted.
            currentInventoryFlowUseCase(CurrentInventoryFlowUseCase.Params()).collectLatest {
                onCurrentInventoryResult(it)
            }
        }

        // The first load syncs only when internet is available.
        onLoad(isInternetAvailable())

        _isReadyShowHints.value = Any()
    }

    /**
     * Loads the list anew; a load begun before it stops, so an older list shows not after it.
     */
    override fun onLoad(withSync: Boolean) {
        // The base implementation runs first, before the reload coroutine is launched.
        super.onLoad(withSync)
        reloadJob += viewModelScope.launch {
            // The unread status is fetched before the messages, one after the other inside the
            // same coroutine.
            getUnreadStatus()

            loadMessages(withSync)
        }
    }

    override fun markMessageDoneOrToDo(messageId: String, isDone: Boolean) {
        super.markMessageDoneOrToDo(messageId, isDone)
        viewModelScope.launch {
            getUnreadStatus()
        }
    }

    /**
     * coroutineScope returns only after all four async calls finish, and if one of them throws,
     * the others are cancelled. The messages result here serves only to detect failure; the list
     * that is shown comes from showMessages, which reads page one again without syncing.
     */
    private suspend fun loadMessages(withSync: Boolean) {
        coroutineScope {
            showProgressLiveData.value = true

            // Unset organisation filters fall back to TEACHERS and PARENTS_OF_CHILDREN, the same
            // defaults that showMessages uses.
            val employeeType = employeeTypeLiveData.value ?: OrganizationEmployeesType.TEACHERS
            val participantsType = participantsTypeLiveData.value ?: OrganizationParticipantsType.PARENTS_OF_CHILDREN

            val interviewsAsync = async {
                getParentTeachersInterviewUseCase(GetParentTeachersInterviewUseCase.Params(withSync))
            }
            val messagesAsync = async {
                getMessagesUseCase(
                    GetMessagesUseCase.Params(
                        pageNumberLiveData.value ?: 1,
                        withSync,
                        currentTabLiveData.value ?: MessagesFilter.TO_DO,
                        searchFilterLiveData.value ?: SearchFilter.NONE,
                        null,
                        employeeType,
                        participantsType
                    )
                )
            }
            val meetings = async {
                getParentTeacherMeetingsUseCase(GetParentTeacherMeetingsUseCase.Params(withSync))
            }
            val meetingsSlots = async {
                getMeetingSlotsByUserIdUseCase(GetMeetingSlotsByUserIdUseCase.Params(withSync))
            }

            // A failed message load shows the error dialog, yet the other three results are still
            // applied and showMessages still runs.
            if (messagesAsync.await().getValueOrNull() == null) {
                showErrorActionLiveData.value = DialogInfo(R.string.server_error_message)
            }
            // Each list is replaced only on success, so a failure leaves the previous data on
            // screen.
            interviewsAsync.await().getValueOrNull()?.let {
                parentTeacherInterviewsLiveData.value = it
            }
            meetings.await().getValueOrNull()?.let {
                parentTeacherMeetingsLiveData.value = it
            }
            meetingsSlots.await().getValueOrNull()?.let {
                meetingsSlotsLiveData.value = it
            }

            showMessages()
        }
    }

    /**
     * Resets the list, page and search filter before reloading, so nothing from the previous class
     * remains while the new one loads.
     */
    internal suspend fun loadMessagesForNewClass() {
        showProgressLiveData.value = true
        messagesLiveData.value = emptyList()
        pageNumberLiveData.value = 1
        searchFilterLiveData.value = SearchFilter.NONE
        onLoad(isInternetAvailable())
    }

    /**
     * Always requests page one without sync, using the current tab and filters. If that request
     * fails, nothing is changed, including the progress flag set here.
     */
    private suspend fun showMessages() {
        if (showProgressLiveData.value != true) {
            showProgressLiveData.value = true
        }
        val currentTab = currentTabLiveData.value ?: MessagesFilter.TO_DO
        val searchFilter = searchFilterLiveData.value ?: SearchFilter.NONE
        val employeesType = employeeTypeLiveData.value ?: OrganizationEmployeesType.TEACHERS
        val participantsType = participantsTypeLiveData.value ?: OrganizationParticipantsType.PARENTS_OF_CHILDREN

        getMessagesUseCase(
            GetMessagesUseCase.Params(
                1,
                false,
                currentTab,
                searchFilter,
                null,
                employeesType,
                participantsType
            )
        ).getValueOrNull()?.let {
            // delay is cancellable, so when the surrounding job is cancelled during the wait, no
            // list is published.
            delay(250L)
            messagesLiveData.value = it
            // onFirstPageShown runs after the list is set and before the progress flag is cleared.
            onFirstPageShown()
            showProgressLiveData.value = false
        }
    }

    fun onMessageClick(item: MessageInfoItem) {
        openMessageByType(item)
    }

    /**
     * Item types that resolve to no template go to the details branch with type UNDEFINED; missing
     * pupil and school ids become "".
     */
    private fun openMessageByType(item: MessageInfoItem) {
        when (MessageTemplate.getMessageTemplateByName(item.messageType)) {
            MessageTemplate.MEETING -> {
                _actionOpenMeeting.value = item
            }
            else -> {
                val pupilId = pupilIdLiveData.value ?: ""
                val schoolId = schoolIdLiveData.value ?: ""

                // copy sets deactivateVideoButton to true whenever hasVideoCalls() returns false.
                openMessageActionLiveData.value = MessageDetailsData(
                    id = item.id,
                    pupilId = pupilId,
                    schoolId = schoolId,
                    type = MessageTemplate.getMessageTemplateByName(item.messageType) ?: MessageTemplate.UNDEFINED
                ).copy(deactivateVideoButton = !hasVideoCalls())
            }
        }
    }

    /**
     * Uses the item last sent through _checkPermissionAction; before any successful feature check
     * there is none, so the method does nothing.
     */
    fun addEventToCalendar() {
        val item = _checkPermissionAction.value ?: return
        _addEventToCalendar.value = item
    }

    /**
     * Only a call that turned the progress flag on turns it off again. Example: a load is already
     * showing progress, so showProgress is true and the flag is left as the other load set it.
     * This refresh always syncs.
     */
    fun updateMeetingsSlots() {
        val showProgress = showProgressLiveData.value ?: false
        if (!showProgress) {
            showProgressLiveData.value = true
        }

        viewModelScope.launch {
            getMeetingSlotsByUserIdUseCase(GetMeetingSlotsByUserIdUseCase.Params(true)).getValueOrNull()?.let {
                meetingsSlotsLiveData.value = it
            }
            if (!showProgress) {
                showProgressLiveData.value = false
            }
        }
    }

    /**
     * Positions match enum ordinals; an unknown index, such as 99, falls back to TO_DO and NONE.
     * The reload then runs without sync.
     */
    fun updateMessagesFilter(tab: Int, searchFilterPosition: Int) {
        currentTabLiveData.value = MessagesFilter.values().firstOrNull { it.ordinal == tab }
            ?: MessagesFilter.TO_DO
        searchFilterLiveData.value = SearchFilter.values().firstOrNull { it.ordinal == searchFilterPosition }
            ?: SearchFilter.NONE

        onLoad(false)
    }

    /**
     * If the feature check fails, the launch returns and nothing is emitted; otherwise the item
     * goes on to the permission step.
     */
    fun checkIsFutureEnabledForClass(item: MessageInfoItem) {
        viewModelScope.launch {
            val result = checkIsFeatureEnabledForClassUseCase
                .invoke(CheckIsFeatureEnabledForClassUseCase.Params())
                .getValueOrNull() ?: return@launch

            when (result) {
                is FeatureForClassData.Disabled -> {
                    _onFeatureDisabledAction.value = result
                }
                else -> {
                    _checkPermissionAction.value = item
                }
            }
        }
    }

    /**
     * Follows the same pattern as the other checks: a disabled feature emits its details, anything
     * else opens the survey option.
     */
    fun checkIsSurveyEnabledForClass() {
        viewModelScope.launch {
            val result = checkIsFeatureEnabledForClassUseCase.invoke(CheckIsFeatureEnabledForClassUseCase.Params())
                .getValueOrNull() ?: return@launch

            when (result) {
                is FeatureForClassData.Disabled -> {
                    _onFeatureDisabledAction.value = result
                }
                else -> {
                    _actionCreateMsgOption.value = MessageType.SURVEY
                }
            }
        }
    }

    fun onPaymentRequestClicked() {
        _actionCreateMsgOption.value = MessageType.PAYMENT
    }

    fun onCreateUsualMsgClick() {
        _actionCreateMsgOption.value = MessageType.UNDEFINED
    }

    fun checkIsMessageEnabledForClass(template: MessageTemplate) {
        viewModelScope.launch {
            val result = checkIsFeatureEnabledForClassUseCase.invoke(CheckIsFeatureEnabledForClassUseCase.Params())
                .getValueOrNull() ?: return@launch

            when (result) {
                is FeatureForClassData.Disabled -> {
                    _onFeatureDisabledAction.value = result
                }
                else -> {
                    _actionCreateMsg.value = template to (schoolIdLiveData.value ?: "")
                }
            }
        }
    }

    /**
     * Plain events are created at once; video lessons first pass the limit check, so this branch
     * always sends false with the school id.
     */
    fun checkIsEventEnabledForClass(isVideoLesson: Boolean) {
        viewModelScope.launch {
            val result = checkIsFeatureEnabledForClassUseCase.invoke(CheckIsFeatureEnabledForClassUseCase.Params())
                .getValueOrNull() ?: return@launch

            if (result is FeatureForClassData.Disabled) {
                _onFeatureDisabledAction.value = result
            } else {
                if (isVideoLesson) {
                    checkIsReachedLimit()
                } else {
                    _actionCreateEvent.value = isVideoLesson to (schoolIdLiveData.value ?: "")
                }
            }
        }
    }

    /**
     * Success with true means the video-call limit is reached and opens the upselling pop-up, and
     * false creates the video event. A failure shows the error dialog. The school id is captured
     * before the asynchronous call.
     */
    private fun checkIsReachedLimit() {
        val schoolId = schoolIdLiveData.value ?: ""
        isReachedFeatureLimitUseCase(
            viewModelScope, IsReachedFeatureLimitUseCase.Params(FeatureUnitsType.VIDEO_CALL.value)
        ) { result ->
            if (result is Result.Success) {
                if (result.value) {
                    _showUpsellingPopUp.value = Any()
                } else {
                    _actionCreateEvent.value = true to schoolId
                }
            } else if (result is Result.Failure<*>) {
                showErrorActionLiveData.value = DialogInfo(R.string.server_error_message)
            }
        }
    }

    /**
     * Admins get the price calculator, and other users get the contact-admin pop-up; a failed role
     * lookup emits nothing.
     */
    fun onMoreInfosClicked() {
        val schoolId = schoolIdLiveData.value ?: ""
        getUserRolesForSchoolUseCase(viewModelScope, GetUserRolesForSchoolUseCase.Params(schoolId)) { result ->
            if (result is Result.Success) {
                if (result.value.isAdmin)
                    _openWebPriceCalculator.value = schoolId to result.value.isSchoolHolder
                else
                    _showContactAdminPopUp.value = Any()
            }
        }
    }

    /**
     * Any position other than the TO_DO or DONE ordinal selects EVENTS. The clearing below checks
     * the exact EVENTS ordinal, however, so an out-of-range position selects EVENTS without
     * clearing the list or marking messages read.
     */
    fun setCurrentTab(position: Int) {
        when (position) {
            MessagesFilter.TO_DO.ordinal -> {
                trackingClient.trackEvent(TrackingEvent.Screen.MessagesToDo)
                currentTabLiveData.value = MessagesFilter.TO_DO
            }
            MessagesFilter.DONE.ordinal -> {
                trackingClient.trackEvent(TrackingEvent.Screen.MessagesDone)
                currentTabLiveData.value = MessagesFilter.DONE
            }
            else -> {
                trackingClient.trackEvent(TrackingEvent.Screen.MessagesEvent)
                currentTabLiveData.value = MessagesFilter.EVENTS
            }
        }
        if (position == MessagesFilter.EVENTS.ordinal) {
            messagesLiveData.value = emptyList()
            // This runs after the tab is set to EVENTS, so markSystemMessageAsRead takes its
            // EVENTS branch, marks each stored id read and empties the stored list.
            markSystemMessageAsRead(teacherInterviewMessageIdsLiveData.value ?: listOf())
        }
        pageNumberLiveData.value = 1

        // Reads page one without sync; the inherited loadMessagesJob holds this coroutine apart
        // from reloadJob.
        loadMessagesJob += viewModelScope.launch {
            showMessages()
        }
    }

    /**
     * isParent and the meetings list are captured at click time, before the asynchronous feature
     * check.
     */
    fun onParentTeacherMeetingClick() {
        val isParent = isParent().value ?: false
        val parentTeacherMeetings = parentTeacherMeetingsLiveData.value ?: listOf()
        viewModelScope.launch {
            val result = checkIsFeatureEnabledForClassUseCase.invoke(CheckIsFeatureEnabledForClassUseCase.Params())
                .getValueOrNull() ?: return@launch

            when (result) {
                is FeatureForClassData.Disabled -> {
                    _onFeatureDisabledAction.value = result
                }
                else -> {
                    _openBookMeetingAction.value = isParent to parentTeacherMeetings
                }
            }
        }
    }

    /**
     * On EVENTS, each id is passed to the mark-read use case and the stored list is emptied; on
     * any other tab, or with no tab set, the ids are stored as unread, which makes
     * hasUnreadMessage and hasUnreadEventMessage true when the list is non-empty.
     */
    fun markSystemMessageAsRead(teacherInterviewIds: List<String>) {
        val showProgress = showProgressLiveData.value ?: false
        if (!showProgress) {
            showProgressLiveData.value = true
        }
        val currentTab = currentTabLiveData.value
        if (currentTab != null && currentTab == MessagesFilter.EVENTS) {
            teacherInterviewIds.forEach {
                markSystemMessageAsReadUseCase(viewModelScope, MarkSystemMessageAsReadUseCase.Params(it))
            }
            teacherInterviewMessageIdsLiveData.value = emptyList()
        } else {
            teacherInterviewMessageIdsLiveData.value = teacherInterviewIds
        }
        // The progress flag is restored only when this call set it.
        if (!showProgress) {
            showProgressLiveData.value = false
        }
    }

    /**
     * Sends null when no search filter is set.
     */
    fun showSearchMessagesScreen() {
        _showSearchMessagesAction.value = searchFilterLiveData.value?.ordinal
    }

    /**
     * Resets the filter to NONE and the page to one, then hands off to the inherited
     * loadMoreMessages.
     */
    fun onRemoveFilterClick() {
        searchFilterLiveData.value = SearchFilter.NONE
        pageNumberLiveData.value = 1
        loadMoreMessages()
    }

    fun checkUnreadStatus() {
        viewModelScope.launch {
            getUnreadStatus()
        }
    }

    /**
     * The async call is awaited at once, so the request runs in sequence. A failed result returns
     * early and keeps every previous flag. To-do counts as unread when either its regular or its
     * instant messages are unread.
     */
    override suspend fun getUnreadStatus() {
        coroutineScope {
            val unreadInfoAsync = async {
                getUnreadMessagesInfoUseCase(GetUnreadMessagesInfoUseCase.Params())
            }
            val unreadInfo = unreadInfoAsync.await().getValueOrNull() ?: return@coroutineScope

            _hasUnreadToDoMessage.value = unreadInfo.isHasUnreadMessagesTodo || unreadInfo.isHasUnreadInstantMessagesTodo
            _hasUnreadDoneMessage.value = unreadInfo.isHasUnreadInstantMessagesDone
            hasUnreadMessageLiveData.value = unreadInfo.isHasUnreadMessages
        }
    }

    fun onFabMenuClick() {
        _showPopUpWindowAction.value = isParent().value ?: false
    }

    fun createMessage(messageTemplate: MessageTemplate) {
        _actionCreateMsg.value = messageTemplate to (schoolIdLiveData.value ?: "")
    }

    /**
     * Opens the message of a message push, as the class or child that the push made current.
     */
    fun loadFromPush(messageParams: MessageItemParams?) {
        // A null parameter object or a null message id opens nothing, but the reload at the end
        // still runs.
        messageParams?.messageId?.let {
            // This id is not looked up; the EVENTS tab ordinal is sent instead.
            if (it == "-1") {
                _actionShowMeetings.value = MessagesFilter.EVENTS.ordinal
            } else {
                viewModelScope.launch {
                    // Reads only the first inventory emission; if it fails, the ids become "". A
                    // failed message lookup gives type UNDEFINED, and the details are emitted
                    // either way.
                    val inventory = currentInventoryFlowUseCase(CurrentInventoryFlowUseCase.Params()).first().getValueOrNull()
                    val pupilId = inventory?.pupilId.orEmpty()
                    val schoolId = inventory?.schoolId.orEmpty()
                    val message = getMessageUseCase(GetMessageUseCase.Params(it, isInternetAvailable())).getValueOrNull()
                    _actionOpenMessageFromPush.value = messageParams to MessageDetailsData(
                        id = it,
                        pupilId = pupilId,
                        schoolId = schoolId,
                        type = MessageTemplate.getMessageTemplateByName(message?.messageType) ?: MessageTemplate.UNDEFINED
                    )
                }
            }
        }
        // Starts at once and does not wait for the push coroutine above.
        onLoad(isInternetAvailable())
    }

    /**
     * Merges both lists, sorts them ascending by date and flags every item with isEventsShown.
     * Example: a message dated 5 and a slot dated 2 come out as slot, then message. sortedWith is
     * stable, so equal dates keep messages ahead of slots.
     */
    private fun getEventsList(
        messagesList: List<MessageInfoItem>,
        meetingsList: List<MessageInfoItem>
    ): List<MessageInfoItem> {
        val list = mutableListOf<MessageInfoItem>()
        list.addAll(messagesList)
        list.addAll(meetingsList)

        return list.sortedWith { item1, item2 ->
            compareValues(item1.date, item2.date)
        }.map { it.copy(isEventsShown = true) }
    }

    /**
     * Tracks the screen for a position without changing the tab; it uses the same mapping as
     * setCurrentTab, where every other position counts as events.
     */
    fun trackTab(selectedTabPosition: Int) {
        when (selectedTabPosition) {
            MessagesFilter.TO_DO.ordinal -> trackingClient.trackEvent(TrackingEvent.Screen.MessagesToDo)
            MessagesFilter.DONE.ordinal -> trackingClient.trackEvent(TrackingEvent.Screen.MessagesDone)
            else -> trackingClient.trackEvent(TrackingEvent.Screen.MessagesEvent)
        }
    }
}
