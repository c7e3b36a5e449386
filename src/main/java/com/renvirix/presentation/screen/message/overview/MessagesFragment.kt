/*
 * Shows a class's messages in to-do, done and events tabs. It binds every LiveData and action of
 * MessagesViewModel to views, dialogs and screens. The tab positions follow the order of
 * MessagesFilter, which the initial selection and the unread badges depend on. Paging comes from
 * scrolling, the search filter from a popup list, and moving a message between done and to do from
 * the adapter's callbacks. A sticky reload event reloads the list with sync. The create button
 * opens a menu of message kinds whose checks run in the view model before the creation activity
 * starts.
 */
package com.renvirix.presentation.screen.message.overview

import android.Manifest
import android.content.Intent
import android.provider.CalendarContract
import androidx.activity.result.contract.ActivityResultContracts
import android.widget.PopupMenu
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.google.android.material.tabs.TabLayout
import com.renvirix.R
import com.renvirix.app.SchoolFoxApplication
import com.renvirix.common.extension.setOnSingleClickListener
import com.renvirix.common.extension.visibleOrGone
import com.renvirix.data.enums.MessageTemplate
import com.renvirix.data.enums.MessageType
import com.renvirix.data.events.RefreshMeetingsEvent
import com.renvirix.data.events.ReloadMessageEvent
import com.renvirix.data.helpers.ReadOnlyPlusFeatureHelper
import com.renvirix.data.model.message.MessageInfoItem
import com.renvirix.databinding.FragmentMessagesBinding
import com.renvirix.domain.model.getValueOrNull
import com.renvirix.domain.systemmessages.GetInterviewSystemMessageIdsUseCase
import com.renvirix.presentation.adapter.messages.FilterMessagesAdapter
import com.renvirix.presentation.adapter.messages.MessagesAdapter
import com.renvirix.presentation.base.adapter.BaseOnScrollListener
import com.renvirix.presentation.base.fragment.BaseViewBindingFragment
import com.renvirix.presentation.model.meeting.VideoConferenceData
import com.renvirix.presentation.model.meeting.VideoConferenceType
import com.renvirix.presentation.model.messages.MessagesFilter
import com.renvirix.presentation.model.messages.MessagesSearchFilterItem
import com.renvirix.presentation.model.messages.SearchFilter
import com.renvirix.presentation.screen.main.MainActivity
import com.renvirix.presentation.screen.main.MainViewModel
import com.renvirix.presentation.screen.message.creation.CreateEditMessageActivity
import com.renvirix.presentation.screen.message.creation.openWebPriceCalculator
import com.renvirix.presentation.screen.message.creation.showContactAdmin
import com.renvirix.presentation.screen.meeting.book.BookMeetingActivity
import com.renvirix.presentation.screen.meeting.videocall.StartVideoMeetingActivity
import com.renvirix.presentation.screen.message.recipients.MessageRecipientsActivity
import com.renvirix.ui.activities.MessageDetailsActivity
import com.renvirix.utils.DialogsUtils
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The messages sub-tab of the class tab: the to-do, done and events tabs of the current class or
 * child, with their unread dots, paging, the search filter, swiping a message to done or back, and
 * opening a message.
 */
class MessagesFragment : BaseViewBindingFragment<MessagesViewModel, FragmentMessagesBinding>(R.layout.fragment_messages),
    MessagesAdapter.OnItemClickListener {

    override val viewBinding: FragmentMessagesBinding by viewBinding(CreateMethod.BIND)
    /**
     * The fragment's own messages view model, separate from the activity-wide MainViewModel below
     * that carries push messages.
     */
    override val viewModel: MessagesViewModel by viewModel()
    private val parentViewModel: MainViewModel by sharedViewModel()

    private val getInterviewSystemMessageIdsUseCase: GetInterviewSystemMessageIdsUseCase by inject()
    /**
     * The fragment itself receives the adapter's item callbacks.
     */
    private val messagesAdapter = MessagesAdapter(this)
    /**
     * Choosing a filter hides the filter list and passes the selected tab position with the
     * filter's id, which is its ordinal.
     */
    private val filtersAdapter = FilterMessagesAdapter { filter ->
        viewBinding.rvFilters.visibleOrGone(false)
        viewModel.updateMessagesFilter(viewBinding.tlMessagesTabs.selectedTabPosition, filter.id)
    }
    /**
     * Registered as a field so it exists before the fragment starts, as the Activity Result API
     * requires. A refusal does nothing.
     */
    private val calendarPermission = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) viewModel.addEventToCalendar()
    }

    override fun init() {
        super.init()
        with(viewBinding.tlMessagesTabs) {
            // The titles are added in the order of MessagesFilter, because tab positions are used
            // as its ordinals. They are added unselected.
            listOf(R.string.tab_to_do, R.string.tab_done, R.string.tab_events).forEach { addTab(newTab().setText(it), false) }
            // Selected before the listener is attached, so restoring the tab does not call
            // setCurrentTab.
            getTabAt(viewModel.currentTabLiveData.value?.ordinal ?: 0)?.select()
            addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) = viewModel.setCurrentTab(tab.position)
                override fun onTabUnselected(tab: TabLayout.Tab) = Unit
                override fun onTabReselected(tab: TabLayout.Tab) = Unit
            })
        }
        with(viewBinding.rvMessages) {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = messagesAdapter
            addOnScrollListener(object : BaseOnScrollListener(layoutManager) {
                // Scrolling toward the end asks for the next page. The view model ignores the
                // request after the last page.
                override fun onLoadMore() = viewModel.loadMoreMessages()
            })
        }
        with(viewBinding.rvFilters) {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = filtersAdapter
        }
        viewBinding.tvFilter.setOnSingleClickListener { viewModel.showSearchMessagesScreen() }
        viewBinding.ivRemoveFilter.setOnSingleClickListener { viewModel.onRemoveFilterClick() }

        viewModel.messages.observe(viewLifecycleOwner) { messagesAdapter.submitList(it) }
        viewModel.emptyState.observe(viewLifecycleOwner) { viewBinding.llEmptyState.visibleOrGone(it) }
        // Shows the empty state's title and info text.
        viewModel.emptyStateInfo.observe(viewLifecycleOwner) { (title, info) ->
            viewBinding.tvEmptyTitle.setText(title)
            viewBinding.tvEmptyInfo.setText(info)
        }
        viewModel.showProgress.observe(viewLifecycleOwner) { viewBinding.progressBar.visibleOrGone(it) }
        // The remove button appears only while a filter other than NONE is set.
        viewModel.searchFilterLiveData.observe(viewLifecycleOwner) {
            viewBinding.tvFilter.setText(it.title)
            viewBinding.ivRemoveFilter.visibleOrGone(it != SearchFilter.NONE)
        }
        // Each tab's badge follows its own unread flag.
        viewModel.hasUnreadToDoMessage.observe(viewLifecycleOwner) { showUnreadDot(MessagesFilter.TO_DO, it) }
        viewModel.hasUnreadDoneMessage.observe(viewLifecycleOwner) { showUnreadDot(MessagesFilter.DONE, it) }
        viewModel.hasUnreadEventMessage.observe(viewLifecycleOwner) { showUnreadDot(MessagesFilter.EVENTS, it) }
        // The overall unread state reaches the host only when it is a MainActivity.
        viewModel.hasUnreadMessage.observe(viewLifecycleOwner) { (activity as? MainActivity)?.onUnreadMessagesChanged(it) }
        // Fetches the ids of interview system messages, syncing only with internet, and marks them
        // read. A failure marks nothing.
        viewLifecycleOwner.lifecycleScope.launch {
            val interviews = getInterviewSystemMessageIdsUseCase(GetInterviewSystemMessageIdsUseCase.Params(viewModel.isInternetAvailable()))
            viewModel.markSystemMessageAsRead(interviews.getValueOrNull().orEmpty())
        }
        // The banner text is set before its visibility, on every change.
        viewModel.parentTeacherMeetingEnabled.observe(viewLifecycleOwner) {
            messagesAdapter.setTextForTeacherMeetingBanner(getString(R.string.plan_meetings))
            messagesAdapter.needShowParentTeacherMeetingBanner(it)
        }
        // Rebuilds the whole filter list and checks the entry whose ordinal equals the emitted
        // value.
        viewModel.showSearchMessagesAction.observe(viewLifecycleOwner) { checked ->
            filtersAdapter.submitList(SearchFilter.values().map { MessagesSearchFilterItem(it.ordinal, it.title, it.ordinal == checked) })
            viewBinding.rvFilters.visibleOrGone(true)
        }
        // Selecting the tab fires the listener, so the view model also switches its current tab.
        viewModel.showMeetingsAction.observe(viewLifecycleOwner) { viewBinding.tlMessagesTabs.getTabAt(it)?.select() }
        viewModel.openMessageActionLiveData.observe(viewLifecycleOwner) {
            startActivity(MessageDetailsActivity.newIntent(requireContext(), it))
        }
        // Push messages from the activity are collected only while the view exists.
        viewLifecycleOwner.lifecycleScope.launch { parentViewModel.messageFromPush.collect { viewModel.loadFromPush(it) } }
        viewModel.openMessageFromPushAction.observe(viewLifecycleOwner) { (_, data) ->
            parentViewModel.onMessageFromPushOpened()
            startActivity(MessageDetailsActivity.newIntent(requireContext(), data))
        }
        // Asks for calendar write permission. The launcher above adds the event once it is
        // granted.
        viewModel.checkPermissionAction.observe(viewLifecycleOwner) { calendarPermission.launch(Manifest.permission.WRITE_CALENDAR) }
        viewModel.addEventToCalendarAction.observe(viewLifecycleOwner) { addToCalendar(it) }
        initCreateButton()
        viewModel.onFeatureDisabledAction.observe(viewLifecycleOwner) {
            // Starts the helper's screen for the disabled feature with a slide-in animation.
            val (intent, requestCode) = ReadOnlyPlusFeatureHelper.getIntent(requireContext(), it)
            @Suppress("DEPRECATION")
            startActivityForResult(intent, requestCode)
            requireActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
        }
        viewModel.openBookMeetingAction.observe(viewLifecycleOwner) { (isParent, meetings) ->
            startActivity(BookMeetingActivity.newIntent(requireContext(), isParent, meetings))
        }
        viewModel.openMeetingAction.observe(viewLifecycleOwner) {
            // A meeting call uses the item's id and sender, plus the current pupil id, which may
            // be null.
            val data = VideoConferenceData(it.id, VideoConferenceType.MEETING, it.senderName.orEmpty(), viewModel.pupilIdLiveData.value)
            startActivity(StartVideoMeetingActivity.newIntent(requireContext(), data))
        }
    }

    /**
     * The create button's menu (a parent's absence notice, or a teacher's kinds of message), each
     * behind the view model's plan checks, and the one-time hint beside it.
     */
    private fun initCreateButton() {
        viewBinding.fabCreateMessage.setOnSingleClickListener {
            // Any tap on the button also hides the hint.
            viewBinding.tvFabHint.visibleOrGone(false)
            viewModel.onFabMenuClick()
        }
        viewBinding.tvFabHint.setOnClickListener { it.visibleOrGone(false) }
        // The hint's visibility follows its flow once the view model reports that hints may be
        // shown.
        viewModel.isReadyShowHints.observe(viewLifecycleOwner) {
            viewLifecycleOwner.lifecycleScope.launch { viewModel.isFabHintNeeded.collect { viewBinding.tvFabHint.visibleOrGone(it) } }
        }
        viewModel.showPopUpWindowAction.observe(viewLifecycleOwner) { isParent ->
            val options: List<Pair<Int, () -> Unit>> = if (isParent) {
                listOf(R.string.absence_notice to { viewModel.createMessage(MessageTemplate.ABSENCE) })
            } else listOf(
                R.string.new_message to viewModel::onCreateUsualMsgClick,
                R.string.homework_message to { viewModel.checkIsMessageEnabledForClass(MessageTemplate.HOMEWORK) },
                R.string.new_survey to viewModel::checkIsSurveyEnabledForClass,
                R.string.new_event to { viewModel.checkIsEventEnabledForClass(false) },
                R.string.new_video_lesson to { viewModel.checkIsEventEnabledForClass(true) },
                R.string.payment_request to viewModel::onPaymentRequestClicked
            )
            PopupMenu(requireContext(), viewBinding.fabCreateMessage).apply {
                // The menu item id is the index into options, so a click finds its action again.
                options.forEachIndexed { index, (title, _) -> menu.add(0, index, index, title) }
                setOnMenuItemClickListener { options[it.itemId].second(); true }
            }.show()
        }
        // Only survey, undefined and payment start the creation here. Other types are handled
        // elsewhere or ignored.
        viewModel.createMessageOption.observe(viewLifecycleOwner) {
            when (it) {
                MessageType.SURVEY -> openCreation(MessageTemplate.SURVEY)
                MessageType.UNDEFINED -> openCreation(MessageTemplate.UNDEFINED)
                MessageType.PAYMENT -> openCreation(MessageTemplate.PAYMENT)
                else -> Unit
            }
        }
        viewModel.createMessageAction.observe(viewLifecycleOwner) { (template, schoolId) -> openCreation(template, schoolId = schoolId) }
        // An event goes to creation with its video flag and the school id the view model chose.
        viewModel.createEventAction.observe(viewLifecycleOwner) { (isVideoLesson, schoolId) -> openCreation(MessageTemplate.EVENT, isVideoLesson, schoolId) }
        viewModel.showUpsellingPopUp.observe(viewLifecycleOwner) {
            DialogsUtils.showDialogNoCaps(requireContext(), "", getString(R.string.video_units_used_up), R.string.more_infos, MoreInfosListener(this))
        }
        viewModel.openWebPriceCalculator.observe(viewLifecycleOwner) { (schoolId, isSchoolHolder) -> openWebPriceCalculator(schoolId, isSchoolHolder) }
        viewModel.showContactAdminPopUp.observe(viewLifecycleOwner) { showContactAdmin() }
    }

    /**
     * Without a school id from the action, this uses the current class's id, or an empty string
     * when none is set.
     */
    private fun openCreation(template: MessageTemplate, isVideoLesson: Boolean = false, schoolId: String = viewModel.schoolIdLiveData.value ?: "") =
        startActivity(CreateEditMessageActivity.newIntent(requireContext(), template, isVideoLesson, schoolId))

    private fun showUnreadDot(tab: MessagesFilter, unread: Boolean) {
        // A tab's position equals its filter's ordinal. A missing tab is skipped.
        val tabView = viewBinding.tlMessagesTabs.getTabAt(tab.ordinal) ?: return
        // The badge is created on demand and removed when nothing is unread.
        if (unread) tabView.orCreateBadge else tabView.removeBadge()
    }

    private fun addToCalendar(item: MessageInfoItem) {
        // The start time falls back from start date to due date, new time, then date. For example,
        // an item with only a due date starts then.
        val start = item.startDate ?: item.dueDate ?: item.newTime ?: item.date
        val intent = Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI)
            .putExtra(CalendarContract.Events.TITLE, item.topic)
            .putExtra(CalendarContract.Events.DESCRIPTION, item.content)
        // When no date is set, the calendar app opens without begin or end times.
        start?.let { intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, it.time) }
        (item.endDate ?: start)?.let { intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, it.time) }
        startActivity(intent)
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onReloadMessage(event: ReloadMessageEvent) {
        // The sticky event is removed so that it reloads the list only once, even after the
        // fragment subscribes again.
        SchoolFoxApplication.getEventBus().removeStickyEvent(event)
        // Reloads with sync after a message was read or signed elsewhere.
        viewModel.onLoad(true)
    }

    /**
     * Meeting slots are refreshed on every refresh event, not only sticky ones.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshMeetings(event: RefreshMeetingsEvent) = viewModel.updateMeetingsSlots()

    override fun onMessageClick(item: MessageInfoItem) = viewModel.onMessageClick(item)

    /**
     * A swipe to done and a swipe back to to do both go through the view model's move.
     */
    override fun onMessageDone(item: MessageInfoItem) = viewModel.markMessageDoneOrToDo(item.id, true)

    override fun onMessageTodo(item: MessageInfoItem) = viewModel.markMessageDoneOrToDo(item.id, false)

    /**
     * Adding to the calendar first passes the view model's plan check for the class.
     */
    override fun onMessageCalendarClick(item: MessageInfoItem) = viewModel.checkIsFutureEnabledForClass(item)

    override fun onParentTeacherMeeting() = viewModel.onParentTeacherMeetingClick()

    /**
     * The same recipients screen shows attendance here and signatures below, chosen by the flag.
     */
    override fun onMessageAttendanceClick(item: MessageInfoItem) =
        startActivity(MessageRecipientsActivity.newIntent(requireContext(), item.id, signatures = false))

    override fun onMessageSignaturesClick(item: MessageInfoItem) =
        startActivity(MessageRecipientsActivity.newIntent(requireContext(), item.id, signatures = true))

    companion object {
        fun newInstance() = MessagesFragment()
    }
}
