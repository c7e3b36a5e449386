/*
 * Derives the main screen's navigation from the chosen class or child. Its kind, paired with the
 * school's switched-off modules, gives the class sub-tabs, the visible bottom tabs, the current
 * tab, whether the bottom bar shows and which one-time hints are due. Pushes go through
 * onNavigationChangesAfterPush, which may first switch the stored class or child, then sets
 * selectedTab and hands targets to screens through channels and replaying shared flows. A failed
 * inventory load asks for the inventory screen and an empty one asks for the drawer. Unread
 * conversations and system messages load at construction and again on request.
 */
package com.renvirix.presentation.screen.main

import android.content.Context
import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import com.renvirix.data.entities.DriveParams
import com.renvirix.data.entities.InventoryItemType
import com.renvirix.data.entities.PortfolioParams
import com.renvirix.data.entities.Tab
import com.renvirix.data.entities.Tab.MainClassTab
import com.renvirix.data.enums.RoleType
import com.renvirix.data.enums.SchoolPropertiesType
import com.renvirix.data.helpers.ExpirationHelper
import com.renvirix.data.model.conversations.ConversationsParams
import com.renvirix.data.model.holdernews.HolderNewsParams
import com.renvirix.data.model.message.MessageItemParams
import com.renvirix.domain.common.SetInventoryIdsUseCase
import com.renvirix.domain.conversations.HasUnreadConversationUseCase
import com.renvirix.domain.hint.GetIsHintShownUseCase
import com.renvirix.domain.hint.SetIsHintShownUseCase
import com.renvirix.domain.inventory.CurrentInventoryFlowUseCase
import com.renvirix.domain.inventory.CurrentInventoryIdFlowUseCase
import com.renvirix.domain.inventory.GetInventoryItemTypeUseCase
import com.renvirix.domain.schoolproperties.GetSchoolProhibitedPropertiesByIdUseCase
import com.renvirix.domain.model.CurrentInventory
import com.renvirix.domain.model.Result
import com.renvirix.domain.model.getValueOrNull
import com.renvirix.domain.schoolclass.SyncSchoolClassUseCase
import com.renvirix.domain.systemmessages.GetSystemMessagesUseCase
import com.renvirix.presentation.base.viewmodel.ActionLiveData
import com.renvirix.presentation.base.viewmodel.BaseViewModel
import com.renvirix.presentation.model.expiration.ExpirationScreen
import com.renvirix.presentation.model.main.PushIntent
import com.renvirix.presentation.model.main.TabNavigationType
import com.renvirix.presentation.screen.systemmessage.SystemMessageActivity
import com.renvirix.settings.Hint
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.launch
import kotlinx.coroutines.yield

/**
 * The main screen's state: which bottom tabs and class sub-tabs the chosen class or child has
 * (its kind and the school's switched-off modules), the selected tab, pushes, system messages,
 * the unread-conversations badge and the one-time hints. Shared with the tab fragments.
 */
class MainViewModel(
    private val context: Context,
    currentInventoryFlowUseCase: CurrentInventoryFlowUseCase,
    getSchoolProhibitedPropertiesByIdUseCase: GetSchoolProhibitedPropertiesByIdUseCase,
    private val currentInventoryIdFlowUseCase: CurrentInventoryIdFlowUseCase,
    private val getIsHintShownUseCase: GetIsHintShownUseCase,
    private val setIsHintShownUseCase: SetIsHintShownUseCase,
    private val getSystemMessagesUseCase: GetSystemMessagesUseCase,
    private val hasUnreadConversationUseCase: HasUnreadConversationUseCase,
    private val getInventoryItemTypeUseCase: GetInventoryItemTypeUseCase,
    private val setInventoryIdsUseCase: SetInventoryIdsUseCase,
    private val syncSchoolClassUseCase: SyncSchoolClassUseCase,
    private val expirationHelper: ExpirationHelper
) : BaseViewModel() {

    /**
     * Private sources behind the read-only LiveData below. reloadSchoolInventory carries either
     * the synced id or a bare Any() from push handling.
     */
    private val reloadSchoolInventoryLiveData = ActionLiveData<Any?>()
    private val openDrawerActionLiveData = ActionLiveData<Any>()
    private val openInventoryScreenActionLiveData = ActionLiveData<Any>()
    private val systemMessagesIntentsLiveData = ActionLiveData<List<Intent>>()
    val reloadSchoolInventory: LiveData<Any?> = reloadSchoolInventoryLiveData
    val openDrawerAction: LiveData<Any> = openDrawerActionLiveData
    val openInventoryScreenAction: LiveData<Any> = openInventoryScreenActionLiveData
    val systemMessagesIntents: LiveData<List<Intent>> = systemMessagesIntentsLiveData

    /**
     * The side effects run for every result before failures and empty results are dropped, so
     * downstream flows only see a real inventory. postValue is used because the flowOn in
     * navigationType moves this upstream work to the IO dispatcher.
     */
    private val currentInventory = currentInventoryFlowUseCase(CurrentInventoryFlowUseCase.Params())
        .onEach { result ->
            when {
                result is Result.Failure<*> -> openInventoryScreenActionLiveData.postValue(Any())
                // A result that is not a failure but has no value opens the drawer instead.
                result.getValueOrNull() == null -> openDrawerActionLiveData.postValue(Any())
            }
        }
        .mapNotNull { it.getValueOrNull() }

    /**
     * The kind of the chosen class or child and the school's switched-off modules; it emits for
     * every choice, also of a class of the same kind.
     */
    val navigationType: Flow<Pair<TabNavigationType, List<SchoolPropertiesType>>> = currentInventory
        .map { it.type.toNavigationType() }
        .combine(getSchoolProhibitedPropertiesByIdUseCase(GetSchoolProhibitedPropertiesByIdUseCase.Params())) { type, prohibited -> type to prohibited.getValueOrNull().orEmpty() }
        .flowOn(Dispatchers.IO)
        .shareIn(viewModelScope, SharingStarted.Eagerly, 1)

    /**
     * One list for each value of navigationType: a screen that starts again gets the same list again.
     */
    val titlesList: Flow<List<MainClassTab>> = navigationType.map { titlesOf(it) }.shareIn(viewModelScope, SharingStarted.Eagerly, 1)

    /**
     * Builds the bottom tabs in a fixed order, and the class tab appears only if at least one
     * sub-tab does. For example, take a kind whose only sub-tab flag is classEnabled, with
     * conversations enabled but CONVERSATIONS switched off and more features off: it gives just
     * the class tab.
     */
    private val visibleTabs: Flow<List<Tab>> = navigationType.map { navigation ->
        listOfNotNull(
            Tab.MainClass().takeIf { titlesOf(navigation).isNotEmpty() },
            Tab.Conversations.takeIf { navigation.isConversationsEnabled() },
            Tab.FoxServices.takeIf { navigation.isMoreFeaturesEnabled() }
        )
    }

    /**
     * Each sub-tab needs its flag on the kind and, except for the class sub-tab, its module not
     * switched off. Portfolio checks FOX_DRIVE_PORTFOLIO, so switching off FOX_DRIVE alone removes
     * the drive sub-tab but keeps portfolio.
     */
    private fun titlesOf(navigation: Pair<TabNavigationType, List<SchoolPropertiesType>>): List<MainClassTab> {
        val (type, prohibited) = navigation
        return listOfNotNull(
            MainClassTab.MESSAGES_TAB.takeIf { type.messagesEnabled && SchoolPropertiesType.MESSAGES !in prohibited },
            MainClassTab.FOX_DRIVE_TAB.takeIf { type.foxDriveEnabled && SchoolPropertiesType.FOX_DRIVE !in prohibited },
            MainClassTab.PORTFOLIO_TAB.takeIf { type.portfolioEnabled && SchoolPropertiesType.FOX_DRIVE_PORTFOLIO !in prohibited },
            MainClassTab.CHECK_LIST_TAB.takeIf { type.checklistsEnabled && SchoolPropertiesType.CHECKLIST !in prohibited },
            MainClassTab.CLASS_TAB.takeIf { type.classEnabled },
            MainClassTab.CLASS_REGISTER_TAB.takeIf { type.classRegisterEnabled && SchoolPropertiesType.CLASS_REGISTER !in prohibited }
        )
    }

    /**
     * Null until the user or a push picks a tab; until then currentTab falls back to the first
     * visible tab.
     */
    private val selectedTab = MutableStateFlow<Tab?>(null)

    /**
     * The selected tab while it is shown, else the first one shown. Each value waits one turn of
     * the main loop, so that the screen first adds the tab fragments for the same navigation.
     */
    val currentTab: Flow<Tab?> = combine(selectedTab, visibleTabs) { selected, tabs ->
        selected?.takeIf { tabs.any { it.javaClass == selected.javaClass } } ?: tabs.firstOrNull()
    }.onEach { yield() }

    /**
     * A single visible tab needs no bottom bar; for example, only the class tab gives false.
     */
    val isBottomBarVisible: Flow<Boolean> = visibleTabs.map { it.size > 1 }

    /**
     * Each hint flow emits at most once for each collector, when the hint is not yet shown and its
     * tab or bar is present, and it marks the hint shown as it emits.
     */
    val isBottomNavigationHintNeeded: Flow<Unit> = hintNeeded(Hint.BOTTOM_NAVIGATION, isBottomBarVisible)
    val isConversationHintNeeded: Flow<Unit> = hintNeeded(Hint.CONVERSATIONS, visibleTabs.map { Tab.Conversations in it })
    val isLearnHubHintNeeded: Flow<Unit> = hintNeeded(Hint.MORE_FEATURES, visibleTabs.map { Tab.FoxServices in it })

    /**
     * False until the first load from init finishes, and false again whenever a load fails.
     */
    private val hasUnreadConversationsFlow = MutableStateFlow(false)
    val hasUnreadConversations: Flow<Boolean> = hasUnreadConversationsFlow

    /**
     * Set only from outside through setUnreadMessagesStatus; nothing here loads it.
     */
    private val hasUnreadMessagesFlow = MutableStateFlow(false)
    val hasUnreadMessages: Flow<Boolean> = hasUnreadMessagesFlow

    /**
     * These channels are buffered, so push targets wait until a screen collects them.
     * receiveAsFlow hands each value to only one collector.
     */
    private val openHolderNewsChannel = Channel<Pair<HolderNewsParams, Boolean>>(Channel.BUFFERED)
    private val openSchoolNewsChannel = Channel<Pair<HolderNewsParams, Boolean>>(Channel.BUFFERED)
    private val openDiscussionsChannel = Channel<ConversationsParams>(Channel.BUFFERED)
    private val openDriveChannel = Channel<DriveParams>(Channel.BUFFERED)
    /**
     * Replays the last portfolio push, tagged with the inventory id it was made for, to collectors
     * that start later, until the cache is reset.
     */
    private val portfolioFromPushFlow = MutableSharedFlow<Pair<String, PortfolioParams>>(replay = 1)
    /**
     * This channel is conflated: a sub-tab request not yet consumed is replaced by the next one,
     * so only the latest is shown.
     */
    private val openMainClassSubTabChannel = Channel<MainClassTab>(Channel.CONFLATED)
    private val openExpirationScreenChannel = Channel<ExpirationScreen>(Channel.BUFFERED)

    /**
     * The second value tells the news screen that a push opened it.
     */
    val openHolderNewsFromPush: Flow<Pair<HolderNewsParams, Boolean>> = openHolderNewsChannel.receiveAsFlow()
    val openSchoolNewsFromPush: Flow<Pair<HolderNewsParams, Boolean>> = openSchoolNewsChannel.receiveAsFlow()
    val openDiscussionsFromPush: Flow<ConversationsParams> = openDiscussionsChannel.receiveAsFlow()
    val openDriveFromPush: Flow<DriveParams> = openDriveChannel.receiveAsFlow()

    /**
     * The folder that a portfolio push names, for each portfolio content of the push's class or
     * child (the contents are made again as its tabs come), until one of another shows or the
     * screen stops (its contents are made again as it starts, at their root).
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    val openPortfolioFromPush: Flow<PortfolioParams> = portfolioFromPushFlow
        .filter { (inventoryId) ->
            (inventoryId == currentInventoryId())
                .also { if (!it) portfolioFromPushFlow.resetReplayCache() }
        }
        .map { it.second }
    val openExpirationScreen: Flow<ExpirationScreen> = openExpirationScreenChannel.receiveAsFlow()

    /**
     * Replays the last message push to messages screens that start after it, until
     * onMessageFromPushOpened clears it.
     */
    private val messageFromPushFlow = MutableSharedFlow<MessageItemParams>(replay = 1)

    /**
     * The message that a message push opens, for each messages screen until one has opened it.
     */
    val messageFromPush: Flow<MessageItemParams> = messageFromPushFlow

    /**
     * Class sub-tabs that others asked for; the class tab shows each once it has it.
     */
    val openMainClassSubTab: Flow<MainClassTab> = openMainClassSubTabChannel.receiveAsFlow()

    /**
     * This block runs after the property initializers above because it is declared after them. The
     * first system message sync here may open message screens.
     */
    init {
        updateHasUnreadConversations()
        syncSystemMessages(isDontOpenMessageActivity = false)
    }

    /**
     * Suspends until the id flow emits and takes only that one value.
     */
    private suspend fun currentInventoryId() = currentInventoryIdFlowUseCase(CurrentInventoryIdFlowUseCase.Params()).first()

    /**
     * Combines the stored shown flag with whether the hint is possible. For a hint not yet shown
     * whose tab or bar appears, it emits once, stores the hint as shown and completes.
     */
    private fun hintNeeded(hint: Hint, isPossible: Flow<Boolean>): Flow<Unit> =
        combine(getIsHintShownUseCase(GetIsHintShownUseCase.Params(hint)), isPossible) { isShown, possible -> !isShown && possible }
            .filter { it }
            .take(1)
            .onEach { setIsHintShownUseCase(SetIsHintShownUseCase.Params(hint)) }
            .map { }

    private fun CurrentInventory.Type.toNavigationType(): TabNavigationType = when (this) {
        CurrentInventory.Type.PUPIL -> TabNavigationType.ChildClass
        CurrentInventory.Type.CLASS -> TabNavigationType.Class
        CurrentInventory.Type.TEAM_CLASS -> TabNavigationType.TeamClass
        CurrentInventory.Type.HOLDER_CLASS -> TabNavigationType.HolderOrganization
    }

    /**
     * Only records the choice. currentTab ignores a tab that is not visible and compares by class,
     * so any MainClass instance matches.
     */
    fun onNavigationItemSelected(tab: Tab) {
        selectedTab.value = tab
    }

    /**
     * Selects the class bottom tab and also asks the class screen for the sub-tab. trySend cannot
     * fail for lack of space on a conflated channel.
     */
    fun openMainClassTab(tab: Tab.MainClass) {
        selectedTab.value = tab
        openMainClassSubTabChannel.trySend(tab.tab)
    }

    fun changeMessagesTab() = openMainClassTab(Tab.MainClass(MainClassTab.MESSAGES_TAB))

    /**
     * Called once a message from a push is shown, so later messages screens do not open it again.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    fun onMessageFromPushOpened() = messageFromPushFlow.resetReplayCache()

    /**
     * Drops the replayed portfolio push when the screen stops.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    fun onStopped() = portfolioFromPushFlow.resetReplayCache()

    fun setUnreadMessagesStatus(hasUnreadMessages: Boolean) {
        hasUnreadMessagesFlow.value = hasUnreadMessages
    }

    /**
     * A failed or empty result shows no badge.
     */
    fun updateHasUnreadConversations() {
        viewModelScope.launch {
            hasUnreadConversationsFlow.value =
                hasUnreadConversationUseCase(HasUnreadConversationUseCase.Params()).getValueOrNull() ?: false
        }
    }

    /**
     * Syncs the system messages of the chosen class or child and, unless told not to, opens a
     * screen for each.
     */
    fun syncSystemMessages(isDontOpenMessageActivity: Boolean) {
        viewModelScope.launch {
            // A failed sync gives null and opens nothing; otherwise each message gets its own
            // SystemMessageActivity intent.
            val messages = getSystemMessagesUseCase(GetSystemMessagesUseCase.Params(withSync = true)).getValueOrNull()
            if (!isDontOpenMessageActivity && !messages.isNullOrEmpty()) {
                systemMessagesIntentsLiveData.value = messages.map { SystemMessageActivity.newIntent(context, it) }
            }
        }
    }

    /**
     * Reloads the chosen class after its settings changed, then the inventory.
     */
    fun syncPupilOrClass(id: String) {
        viewModelScope.launch {
            // The progress flag wraps the sync. The id is only passed on through
            // reloadSchoolInventory after the sync returns.
            showProgressLiveData.value = true
            syncSchoolClassUseCase(SyncSchoolClassUseCase.Params())
            showProgressLiveData.value = false
            reloadSchoolInventoryLiveData.value = id
        }
    }

    /**
     * Switches to the class or child that a push is about, then opens its target; first the class
     * passes the plan-expiry check that the inventory makes: a blocking screen keeps it closed.
     */
    fun onNavigationChangesAfterPush(pushIntent: PushIntent) = viewModelScope.launch {
        with(pushIntent) {
            // An empty child id counts as none, so the class id is used; for example, an empty
            // childId with classId c1 switches to c1 in the teacher role.
            val pupilId = childId?.takeIf { it.isNotEmpty() }
            val inventoryId = pupilId ?: classId
            // Switches only when the push names a class and its target differs from the current
            // choice; otherwise the targets below open in the current class or child.
            if (!classId.isNullOrEmpty() && inventoryId != currentInventoryId()) {
                val expirationScreen = expirationHelper.checkSchool(inventoryId.orEmpty())
                // Any expiry screen is shown, but only a blocking one stops the switch, the target
                // and the news below.
                expirationScreen?.let { openExpirationScreenChannel.send(it) }
                if (ExpirationHelper.isBlocking(expirationScreen)) return@launch
                // A child means the parent role; otherwise the role is teacher.
                val role = if (pupilId == null) RoleType.TEACHER else RoleType.PARENT
                setInventoryIdsUseCase(SetInventoryIdsUseCase.Params(inventoryId.orEmpty(), classId.orEmpty(), "", pupilId, role))
                // Tells the screen to reload the inventory for the new choice.
                reloadSchoolInventoryLiveData.value = Any()
            }
            when {
                // Only the first matching target opens, in this order; for example, a push with
                // both drive and portfolio params opens only the drive.
                conversationsParams != null || needOpenChats -> {
                    selectedTab.value = Tab.Conversations
                    conversationsParams?.let { openDiscussionsChannel.send(it) }
                }
                needOpenFoxServices -> selectedTab.value = Tab.FoxServices
                driveParams != null -> {
                    // The tab is selected first, and the folder waits in the buffered channel
                    // until the drive screen collects it.
                    openMainClassTab(Tab.MainClass(MainClassTab.FOX_DRIVE_TAB))
                    openDriveChannel.send(driveParams)
                }
                portfolioParams != null -> {
                    openMainClassTab(Tab.MainClass(MainClassTab.PORTFOLIO_TAB))
                    // Tagged with the id read after any switch above, so openPortfolioFromPush
                    // passes it on only while that class or child is chosen.
                    portfolioFromPushFlow.emit(currentInventoryId() to portfolioParams)
                }
                messageItemParams != null || messagesParams != null -> {
                    // Because of the replay, the message is kept for a messages screen that starts
                    // afterwards.
                    messageItemParams?.let { messageFromPushFlow.emit(it) }
                    changeMessagesTab()
                }
            }
            // News opens in addition to any target above, but only when the params carry a school
            // id.
            val news = holderNewsParams ?: return@launch
            // Holder organisations get the holder news screen; any other type, or a failed lookup,
            // gets the school news screen.
            val type = getInventoryItemTypeUseCase(GetInventoryItemTypeUseCase.Params(news.schoolId ?: return@launch)).getValueOrNull()
            (if (type == InventoryItemType.HOLDER_ORGANIZATION) openHolderNewsChannel else openSchoolNewsChannel).send(news to true)
        }
    }
}
