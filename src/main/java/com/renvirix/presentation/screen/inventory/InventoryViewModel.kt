/*
 * Drives the inventory screen. It loads the user's schools, classes and pupils, marks each item
 * with its school's module properties and whether it is selected, and turns taps into expiration
 * checks, tracking events and navigation. Every load goes through loadInventories, which holds one
 * job at a time and writes its result into inventoryItemsLiveData. inventoryItems rebuilds the
 * displayed list whenever that list, the current inventory id or the property list changes.
 * Initialization starts the property sync, the first load and the unread-news update, then listens
 * for id changes and unread-data writes. Handlers that call checkSchool raise the blocking
 * progress flag around that call and report their outcome only through LiveData that the screen
 * observes.
 */
package com.renvirix.presentation.screen.inventory

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asFlow
import androidx.lifecycle.asLiveData
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope

import com.renvirix.R
import com.renvirix.common.extension.CombinedLiveData
import com.renvirix.data.entities.InventoryItemType
import com.renvirix.data.enums.RoleType
import com.renvirix.data.enums.SchoolPropertiesType
import com.renvirix.data.helpers.ExpirationHelper
import com.renvirix.data.model.schoolproperties.SchoolProperties
import com.renvirix.domain.auth.CheckTokenUseCase
import com.renvirix.domain.common.CurrentLanguageFlowUseCase
import com.renvirix.domain.common.GetCurrentUserFlowUseCase
import com.renvirix.domain.common.SetInventoryIdsUseCase
import com.renvirix.domain.feed.LastSeenGlobalFeedFlowUseCase
import com.renvirix.domain.feed.UpdateLastSeenFeedUseCase
import com.renvirix.domain.inventory.CurrentInventoryIdFlowUseCase
import com.renvirix.domain.inventory.GetInventoriesUseCase
import com.renvirix.domain.model.FeatureForClassData
import com.renvirix.domain.model.Result
import com.renvirix.domain.model.getValueOrNull
import com.renvirix.domain.purchase.ExpirationCheckFeatureEnabledForSchoolUseCase
import com.renvirix.domain.schoolclass.SetEmployeesParticipantsTypeUseCase
import com.renvirix.domain.schoolinfo.HasUnreadDataFlowUseCase
import com.renvirix.domain.schoolinfo.UpdateUnreadDataUseCase
import com.renvirix.domain.schoolproperties.GetSchoolProhibitedPropertiesWithSyncUseCase
import com.renvirix.domain.schoolproperties.SetCurrentSchoolProhibitedPropertiesUseCase
import com.renvirix.presentation.base.viewmodel.ActionLiveData
import com.renvirix.presentation.base.viewmodel.BaseSchoolClassViewModel
import com.renvirix.presentation.base.viewmodel.DialogInfo
import com.renvirix.presentation.model.expiration.ExpirationScreen
import com.renvirix.presentation.model.foxdrive.DownloadInfo
import com.renvirix.presentation.model.inventory.InventoryItem
import com.renvirix.tracking.TrackingEvent

import java.io.IOException

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * The flow use cases without val are only read while the properties are built, so they are not
 * kept as fields.
 */
class InventoryViewModel(
    private val getInventoriesUseCase: GetInventoriesUseCase,
    private val checkTokenUseCase: CheckTokenUseCase,
    private val checkIsFeatureEnabledForSchoolUseCase: ExpirationCheckFeatureEnabledForSchoolUseCase,
    private val expirationHelper: ExpirationHelper,
    private val setInventoryIdsUseCase: SetInventoryIdsUseCase,
    currentLanguageFlowUseCase: CurrentLanguageFlowUseCase,
    getCurrentUserFlowUseCase: GetCurrentUserFlowUseCase,
    getCurrentInventoryIdFlowUseCase: CurrentInventoryIdFlowUseCase,
    private val setEmployeesParticipantsTypeUseCase: SetEmployeesParticipantsTypeUseCase,
    private val getSchoolProhibitedPropertiesWithSyncUseCase: GetSchoolProhibitedPropertiesWithSyncUseCase,
    private val setCurrentSchoolProhibitedPropertiesUseCase: SetCurrentSchoolProhibitedPropertiesUseCase,
    private val updateUnreadDataUseCase: UpdateUnreadDataUseCase,
    private val lastSeenGlobalFeedFlowUseCase: LastSeenGlobalFeedFlowUseCase,
    private val updateLastSeenFeedUseCase: UpdateLastSeenFeedUseCase,
    hasUnreadDataFlowUseCase: HasUnreadDataFlowUseCase
) : BaseSchoolClassViewModel() {

    /**
     * Holds the running load so that the next load can cancel it and the unread-data listener can
     * see whether a load is still active.
     */
    private var loadInventoriesJob: Job? = null
    /**
     * Set to true only for the duration of each checkSchool call in the click handlers, and set
     * back to false before the result is acted on.
     */
    private val showBlockingProgressLiveData = MutableLiveData<Boolean>()
    private val openFeatureDisabledScreenActionLiveData = ActionLiveData<FeatureForClassData.Disabled>()
    private val openFeatureOnlyForWebActionLiveData = ActionLiveData<Int?>()
    private val openExpirationScreenActionLiveData = ActionLiveData<ExpirationScreen>()
    private val openSchoolInfoScreenActionLiveData = ActionLiveData<Pair<String, Boolean>>()
    private val openHolderInfoScreenActionLiveData = ActionLiveData<Pair<String, Boolean>>()
    private val openRegistrationScreenActionLiveData = ActionLiveData<Any>()

    /**
     * Raw list as returned by GetInventoriesUseCase. The screen sees it only through
     * inventoryItems, after filtering and decoration.
     */
    private val inventoryItemsLiveData = MutableLiveData<List<InventoryItem>>()
    private val currentUser = getCurrentUserFlowUseCase(GetCurrentUserFlowUseCase.Params()).asLiveData()
    private val currentInventoryId = getCurrentInventoryIdFlowUseCase(CurrentInventoryIdFlowUseCase.Params()).asLiveData()
    private val showDeactivatedInfoDialogActionLiveData = ActionLiveData<Any>()
    private val showExpiredSessionDialogActionLiveData = ActionLiveData<Any>()
    private val navigateActionLiveData = ActionLiveData<NavigationData>()
    private val openTimetableScreenActionLiveData = ActionLiveData<InventoryItem.School>()
    private val showMoreFeaturesHintActionLiveData = ActionLiveData<Any>()
    /**
     * Filled only by a successful updateSchoolProperties. checkClassOrPupilExpiration reads its
     * current value directly, so that call needs a stored value.
     */
    private val schoolProhibitedPropertiesLiveData = ActionLiveData<List<SchoolProperties>>()
    private val onDownloadFolderActionLiveData = MutableLiveData<DownloadInfo>()

    val onDownloadFolderAction: LiveData<DownloadInfo>
        get() = onDownloadFolderActionLiveData

    /**
     * Emits true when the last-seen global feed value is not blank. An empty or whitespace-only
     * value gives false.
     */
    val isActivityForSchoolsHasUpdates: Flow<Boolean> =
        lastSeenGlobalFeedFlowUseCase.execute(LastSeenGlobalFeedFlowUseCase.Params())
            .map { it.isNotBlank() }

    /**
     * A null user gives false. Otherwise the result is true for the teacher role or when
     * isParentOrders is true.
     */
    val isAddCodeEnabled = currentUser.map {
        it?.userRole?.roleType == RoleType.TEACHER || it?.isParentOrders == true
    }

    /**
     * Combines the three sources, and the lambda reads them by index in the order they are listed.
     * That is why the casts are unchecked. The pipeline drops hidden Holder classes, copies each
     * item with its school's properties and selection flag, then drops items whose property list
     * is too long.
     */
    @Suppress("UNCHECKED_CAST")
    val inventoryItems: LiveData<List<InventoryItem>> = CombinedLiveData(
        inventoryItemsLiveData,
        currentInventoryId,
        schoolProhibitedPropertiesLiveData
    ) { data: List<Any?> ->
        val items = data[0] as List<InventoryItem>
        // The cast needs a non-null String from the current-id source. A null value would throw
        // here.
        val currentInventoryId = data[1] as String
        // Properties of all schools. Each item picks out the ones for its own school by schoolId.
        val props = data[2] as List<SchoolProperties>
        items.filter { inventoryItem ->
            val schoolProperties = props.filter { it.schoolId == inventoryItem.schoolId }
            // A Holder class is recognised only by a Class item whose name equals the literal
            // "Holder".
            val isHolder = inventoryItem is InventoryItem.Class && inventoryItem.name == "Holder"
            val isTeamClass = inventoryItem is InventoryItem.Class && inventoryItem.isTeamClass
            if (isTeamClass) {
                // Team module states are evaluated here, but the result does not affect filtering
                schoolProperties.find { it.moduleKey == SchoolPropertiesType.TEAM.moduleKey }?.active != false
                        && schoolProperties.find { it.moduleKey == SchoolPropertiesType.FOX_SERVICES.moduleKey }?.active == false
                        && schoolProperties.find { it.moduleKey == SchoolPropertiesType.CONVERSATIONS.moduleKey }?.active == false
                        && schoolProperties.find { it.moduleKey == SchoolPropertiesType.FOX_DRIVE.moduleKey }?.active == false
            }
            // Drops a Holder class only when both modules exist for its school and are explicitly
            // inactive. For example, CONVERSATIONS with active=false and FOX_DRIVE with
            // active=false removes it. If CONVERSATIONS is missing, find returns null, null ==
            // false is false, and the item stays.
            !(isHolder
                    && schoolProperties.find { it.moduleKey == SchoolPropertiesType.CONVERSATIONS.moduleKey }?.active == false
                    && schoolProperties.find { it.moduleKey == SchoolPropertiesType.FOX_DRIVE.moduleKey }?.active == false)
        }.map { inventoryItem ->
            val isCurrent = inventoryItem.id == currentInventoryId
            // Computed again because the map step works on each item separately. It is true only
            // for Class items named "Holder".
            val isHolder = inventoryItem is InventoryItem.Class && inventoryItem.name == "Holder"
            val schoolProperties = props.filter { it.schoolId == inventoryItem.schoolId }
            when (inventoryItem) {
                is InventoryItem.Class -> {
                    // copy leaves the original item in inventoryItemsLiveData untouched. The
                    // displayed list always gets fresh instances.
                    inventoryItem.copy(
                        listSchoolProhibitedProperties = if (!isHolder) {
                            // Other classes keep only the FOX_DRIVE and FOX_SERVICES entries. For
                            // example, a school with TEAM, FOX_DRIVE and CONVERSATIONS entries
                            // leaves this class with a one-entry list holding FOX_DRIVE.
                            schoolProperties.filter {
                                it.moduleKey == SchoolPropertiesType.FOX_DRIVE.moduleKey
                                        || it.moduleKey == SchoolPropertiesType.FOX_SERVICES.moduleKey
                            }
                        } else {
                            // A Holder class keeps only its school's FOX_DRIVE entries.
                            schoolProperties.filter { it.moduleKey == SchoolPropertiesType.FOX_DRIVE.moduleKey }
                        },
                        isSelected = isCurrent
                    )
                }

                is InventoryItem.School -> inventoryItem.copy(
                    isSelected = isCurrent,
                    listSchoolProhibitedProperties = if (!isHolder) {
                        // School items get every property entry of their school.
                        schoolProperties
                    } else {
                        schoolProperties.filter { it.moduleKey == SchoolPropertiesType.FOX_DRIVE.moduleKey }
                    }
                )

                is InventoryItem.Pupil -> inventoryItem.copy(listSchoolProhibitedProperties = schoolProperties, isSelected = isCurrent)

                is InventoryItem.Holder -> inventoryItem.copy(
                    isSelected = isCurrent,
                    listSchoolProhibitedProperties = if (!isHolder) {
                        schoolProperties
                    } else {
                        schoolProperties.filter { it.moduleKey == SchoolPropertiesType.FOX_DRIVE.moduleKey }
                    }
                )

                is InventoryItem.EmptyState -> inventoryItem.copy(isSelected = isCurrent)
            }
        }.filterNot {
            // Each Class and School was given a non-null list in the map step, so the assertion
            // holds. A team class is removed once its list reaches three entries.
            it is InventoryItem.Class && it.isTeamClass && it.listSchoolProhibitedProperties!!.size >= 3
        }.filterNot {
            // Counts entries, not inactive ones. A holder-organization school with any two
            // property entries is removed, whatever their active flags are.
            it is InventoryItem.School && it.itemType == InventoryItemType.HOLDER_ORGANIZATION.value && it.listSchoolProhibitedProperties!!.size >= 2
        }.filterNot {
            // A Holder class list holds only FOX_DRIVE entries, so it is removed once there are
            // two such entries for its school.
            it is InventoryItem.Class && it.name == "Holder" && it.listSchoolProhibitedProperties!!.size >= 2
        }
    }

    /**
     * The placeholder shows when there is no combined list or when hasOnlyHolder reports true for
     * it.
     */
    val showPlaceholder: LiveData<Boolean> = inventoryItems.map { items ->
        items == null || items.hasOnlyHolder()
    }

    val currentLanguage: LiveData<String> = currentLanguageFlowUseCase(CurrentLanguageFlowUseCase.Params()).asLiveData()

    /**
     * Starts with the refresh indicator on. loadInventories turns it off when the first load
     * finishes, whether it succeeded or failed.
     */
    init {
        showProgressLiveData.value = true
        updateSchoolProperties()
        // The first load syncs only when the network is reported available. In both cases it asks
        // for cleanup.
        loadInventories(isInternetAvailable, true)
        updateUnreadNewsStatus()
        currentInventoryId.asFlow()
            .onEach {
                // Every emitted current inventory id, including the first one, triggers an update
                // of the last-seen feed marker.
                updateFeedNotification()
            }
            .launchIn(viewModelScope)
        // Each write of the unread-news flag (UpdateUnreadDataUseCase has synced the schools)
        // re-reads the stored list, so the school rows mark their news; a running load is kept.
        hasUnreadDataFlowUseCase(HasUnreadDataFlowUseCase.Params()).drop(1)
            .onEach { if (loadInventoriesJob?.isActive != true) loadInventories(false, false) }
            .launchIn(viewModelScope)
    }

    /**
     * Runs without waiting, so onRefresh and the id listener continue at once.
     */
    private fun updateFeedNotification() = viewModelScope.launch {
        updateLastSeenFeedUseCase(UpdateLastSeenFeedUseCase.Params())
    }

    /**
     * These getters return the mutable sources typed as read-only LiveData, so only this view
     * model can emit.
     */
    fun getOpenFeatureDisabledScreenAction(): LiveData<FeatureForClassData.Disabled> {
        return openFeatureDisabledScreenActionLiveData
    }

    fun getOpenExpirationScreenAction(): LiveData<ExpirationScreen> {
        return openExpirationScreenActionLiveData
    }

    fun getOpenSchoolInfoScreenAction(): LiveData<Pair<String, Boolean>> {
        return openSchoolInfoScreenActionLiveData
    }

    fun getOpenHolderInfoScreenAction(): LiveData<Pair<String, Boolean>> {
        return openHolderInfoScreenActionLiveData
    }

    fun getOpenFeatureOnlyForWebAction(): LiveData<Int?> {
        return openFeatureOnlyForWebActionLiveData
    }

    fun getOpenRegistrationScreenAction(): LiveData<Any> {
        return openRegistrationScreenActionLiveData
    }

    fun getShowBlockingProgress(): LiveData<Boolean> {
        return showBlockingProgressLiveData
    }

    fun getShowDeactivatedInfoDialogAction(): LiveData<Any> {
        return showDeactivatedInfoDialogActionLiveData
    }

    fun getShowExpiredSessionDialogAction(): LiveData<Any> {
        return showExpiredSessionDialogActionLiveData
    }

    fun getNavigateAction(): LiveData<NavigationData> {
        return navigateActionLiveData
    }

    fun getOpenTimetableScreenAction(): LiveData<InventoryItem.School> {
        return openTimetableScreenActionLiveData
    }

    /**
     * The unread and feed updates run on every refresh. The reload itself is skipped while the
     * progress flag is already true, so a refresh during a load does not start a second load.
     */
    override fun onRefresh() {
        updateUnreadNewsStatus()
        updateFeedNotification()
        if (showProgressLiveData.value == true) return
        val isInternetAvailable = isInternetAvailable
        // Without network the error action is still emitted and the load runs with sync off,
        // serving stored data.
        if (!isInternetAvailable) {
            showNoInternetConnectionActionLiveData.value = Any()
        }
        showProgressLiveData.value = true
        updateSchoolProperties()
        loadInventories(isInternetAvailable, true)
    }

    private fun updateUnreadNewsStatus() = viewModelScope.launch {
        updateUnreadDataUseCase(UpdateUnreadDataUseCase.Params())
    }

    /**
     * Reloads without cleanup and without touching the progress flag, so no refresh indicator
     * appears.
     */
    fun onRefreshSilent() {
        loadInventories(isInternetAvailable, false)
    }

    private fun updateSchoolProperties() {
        // The Params argument of true is passed unchanged. Only a successful result replaces the
        // stored properties; a failure keeps the previous list.
        getSchoolProhibitedPropertiesWithSyncUseCase(viewModelScope, GetSchoolProhibitedPropertiesWithSyncUseCase.Params(true)) {
            if (it is Result.Success) {
                schoolProhibitedPropertiesLiveData.value = it.value
            }
        }
    }

    private fun loadInventories(withSync: Boolean, withCleanUp: Boolean) {
        // Cancelling first means only the newest load can write its result and reset the progress
        // flag.
        loadInventoriesJob?.cancel()
        loadInventoriesJob = viewModelScope.launch {
            if (withSync) {
                // The token is checked only before a syncing load, and it is awaited before the
                // inventories are requested.
                checkTokenUseCase(CheckTokenUseCase.Params())
            }
            val result = getInventoriesUseCase(GetInventoriesUseCase.Params(withSync, withCleanUp, isBasic()))
            // Cleared before the result is checked, so failures also end the refresh indicator.
            showProgressLiveData.value = false
            if (result is Result.Success) {
                inventoryItemsLiveData.value = result.value
            } else if (result is Result.Failure<*>) {
                handleError(result)
            }
        }
    }

    /**
     * Service errors map HTTP status codes to dialogs. Any other failure always shows the generic
     * server error.
     */
    private fun handleError(failure: Result.Failure<*>) {
        if (failure is Result.Failure.MobileServiceError) {
            when (failure.errorCode) {
                // Status 401 shows the expired-session dialog instead of an error message.
                401 -> {
                    // 401 - Session expired error
                    showExpiredSessionDialogActionLiveData.value = Any()
                }

                403 -> showErrorActionLiveData.value =
                    DialogInfo(R.string.fox_drive_forbidden, false)

                404 -> showErrorActionLiveData.value =
                    DialogInfo(R.string.fox_drive_not_found, false)

                else -> {
                    // The error is suppressed when the cause nested two levels deep is an
                    // IOException. Other unmapped codes show the server error.
                    if (failure.error?.cause?.cause !is IOException) {
                        showErrorActionLiveData.value = DialogInfo(R.string.server_error_message)
                    }
                }
            }
            return
        }
        showErrorActionLiveData.value = DialogInfo(R.string.server_error_message)
    }

    /**
     * Only schools and classes or pupils respond to a tap. Holder and EmptyState items do nothing
     * here.
     */
    fun onItemClicked(item: InventoryItem, featureForWebType: Int? = null) {
        if (item is InventoryItem.School) {
            checkSchoolExpiration(item, featureForWebType)
        } else if (item is InventoryItem.Class || item is InventoryItem.Pupil) {
            checkClassOrPupilExpiration(item)
        }
    }

    private fun checkSchoolExpiration(inventoryItem: InventoryItem, featureForWebType: Int?) = viewModelScope.launch {
        showBlockingProgressLiveData.value = true
        // Checks by the item's own id. The matching screen is opened when a result is returned.
        val expirationScreen = expirationHelper.checkSchool(inventoryItem.id, featureForWebType)
        showBlockingProgressLiveData.value = false
        if (expirationScreen !== null) {
            openExpirationScreenActionLiveData.value = expirationScreen
        } else {
            // Tracks only for the values 6 and 0. Every non-expired case then emits
            // featureForWebType, even when it is null.
            when (featureForWebType) {
                6 -> {
                    trackingClient.trackEvent(TrackingEvent.Screen.Admin)
                }

                0 -> {
                    trackingClient.trackEvent(TrackingEvent.Screen.CreateClass)
                }
            }
            openFeatureOnlyForWebActionLiveData.value = featureForWebType
        }
    }

    private fun checkClassOrPupilExpiration(inventoryItem: InventoryItem) = viewModelScope.launch {
        showBlockingProgressLiveData.value = true
        // Class and pupil items pass their own id into checkSchool, not schoolId.
        val expirationScreen = expirationHelper.checkSchool(inventoryItem.id)
        showBlockingProgressLiveData.value = false
        // When isBlocking is true, none of the setup or navigation below runs. Only the expiration
        // screen is opened afterwards.
        if (ExpirationHelper.isBlocking(expirationScreen)) {
            // The school is expired or not valid.
        } else {
            // Stores the tapped item's school properties as the current ones before the active
            // check, so a deactivated item still updates them.
            val schoolProperties = schoolProhibitedPropertiesLiveData.value!!.filter { it.schoolId == inventoryItem.schoolId }
            setCurrentSchoolProhibitedProperties(schoolProperties)
            // The unsafe Pupil cast relies on onItemClicked passing only Class or Pupil items.
            val isActive = (inventoryItem as? InventoryItem.Class)?.isActive
                ?: (inventoryItem as InventoryItem.Pupil).isActive
            if (!isActive) {
                showDeactivatedInfoDialogActionLiveData.value = Any()
                // Leaving here also skips the expiration screen at the end of this function.
                return@launch
            }
            // A class uses its own id. A pupil uses the class it belongs to.
            val schoolClassId = when (inventoryItem) {
                is InventoryItem.Class -> inventoryItem.id
                is InventoryItem.Pupil -> inventoryItem.schoolClassId
                else -> return@launch
            }
            // The ids and the participant type are stored, in order, before the navigation event
            // is emitted. The destination can therefore read them.
            setInventoryIds(inventoryItem, classId = schoolClassId)
            setEmployeesParticipantsTypeUseCase(SetEmployeesParticipantsTypeUseCase.Params(schoolClassId))
            when {
                inventoryItem is InventoryItem.Class && !inventoryItem.isTeamClass -> TrackingEvent.Action.OpenClass
                inventoryItem is InventoryItem.Class && inventoryItem.isTeamClass -> TrackingEvent.Action.OpenTeamClass
                inventoryItem is InventoryItem.Pupil -> TrackingEvent.Action.OpenPupil
                else -> null
            }?.let { trackingClient.trackEvent(it) }
            // pupilId is set only for pupils. The unread flag comes from the matching subtype.
            navigateActionLiveData.value = NavigationData(
                inventoryId = inventoryItem.id,
                classId = schoolClassId,
                pupilId =
                (inventoryItem as? InventoryItem.Pupil)?.id,
                hasUnreadMessages = if (inventoryItem is InventoryItem.Pupil) {
                    inventoryItem.hasUnreadMessages
                } else {
                    (inventoryItem as InventoryItem.Class).hasUnreadMessages
                }
            )
        }
        // A non-blocking expiration screen is opened after the navigation event, so both can reach
        // the observer.
        if (expirationScreen != null) {
            openExpirationScreenActionLiveData.value = expirationScreen
        }
    }

    private suspend fun setInventoryIds(inventoryItem: InventoryItem, classId: String) {
        val inventoryItemId = inventoryItem.id
        val schoolId = inventoryItem.schoolId
        val pupilId = (inventoryItem as? InventoryItem.Pupil)?.id
        // Class items store the teacher role and pupils store the parent role. Any other type
        // returns without storing ids.
        val userRole = when (inventoryItem) {
            is InventoryItem.Class -> RoleType.TEACHER
            is InventoryItem.Pupil -> RoleType.PARENT
            else -> return
        }
        setInventoryIdsUseCase(
            SetInventoryIdsUseCase.Params(inventoryItemId, classId, schoolId, pupilId, userRole)
        )
    }

    fun onSchoolInfoClicked(inventoryItem: InventoryItem, isFoxAdmin: Boolean) = viewModelScope.launch {
        showBlockingProgressLiveData.value = true
        // Checks by schoolId, because school info belongs to the school even when the tapped item
        // is not a school.
        val expirationScreen = expirationHelper.checkSchool(inventoryItem.schoolId)
        showBlockingProgressLiveData.value = false
        if (expirationScreen != null) {
            // For this screen the feature check decides the outcome. Only a Disabled result opens
            // the disabled-feature screen; any other result shows nothing.
            if (expirationScreen is ExpirationScreen.DisabledFeatureAndContactSales) {
                checkIsFeatureEnabledForSchoolUseCase(
                    viewModelScope,
                    ExpirationCheckFeatureEnabledForSchoolUseCase.Params(expirationScreen.id)
                ) { result ->
                    val featureForClass = result.getValueOrNull()
                    if (featureForClass is FeatureForClassData.Disabled) {
                        openFeatureDisabledScreenActionLiveData.value = featureForClass
                    }
                }
            } else {
                openExpirationScreenActionLiveData.value = expirationScreen
            }
        } else {
            // Emits the school id paired with the admin flag.
            openSchoolInfoScreenActionLiveData.value = inventoryItem.schoolId to isFoxAdmin
        }
    }

    fun onHolderInfoClicked(inventoryItem: InventoryItem, isFoxAdmin: Boolean) {
        // No expiration check or blocking progress happens here. The feature check for the item's
        // school decides everything.
        checkIsFeatureEnabledForSchoolUseCase(
            viewModelScope,
            ExpirationCheckFeatureEnabledForSchoolUseCase.Params(inventoryItem.schoolId)
        ) {
            // A failed or empty result yields null, so nothing opens.
            it.getValueOrNull()?.let { featureForClass ->
                if (featureForClass is FeatureForClassData.Disabled) {
                    openFeatureDisabledScreenActionLiveData.value = featureForClass
                } else {
                    // The value is set from a coroutine in viewModelScope, which runs on the main
                    // dispatcher.
                    viewModelScope.launch {
                        // Emits the item's own id, not its schoolId, paired with the admin flag.
                        openHolderInfoScreenActionLiveData.value = inventoryItem.id to isFoxAdmin
                    }
                }
            }
        }
    }

    fun onTimetableClicked(inventoryItem: InventoryItem.School) {
        viewModelScope.launch {
            showBlockingProgressLiveData.value = true
            // Same expiration flow as onSchoolInfoClicked, but it checks the school's own id and
            // opens the timetable when nothing is returned.
            val expirationScreen = expirationHelper.checkSchool(inventoryItem.id)
            showBlockingProgressLiveData.value = false
            if (expirationScreen != null) {
                if (expirationScreen is ExpirationScreen.DisabledFeatureAndContactSales) {
                    checkIsFeatureEnabledForSchoolUseCase(
                        viewModelScope,
                        ExpirationCheckFeatureEnabledForSchoolUseCase.Params(expirationScreen.id)
                    ) { result ->
                        val featureForClass = result.getValueOrNull()
                        if (featureForClass is FeatureForClassData.Disabled) {
                            openFeatureDisabledScreenActionLiveData.value = featureForClass
                        }
                    }
                } else {
                    openExpirationScreenActionLiveData.value = expirationScreen
                }
            } else {
                openTimetableScreenActionLiveData.value = inventoryItem
            }
        }
    }

    fun onAddCodeClicked() {
        // Reads the mapped value without waiting. It stays null until isAddCodeEnabled has an
        // active observer, and null takes the else branch.
        if (isAddCodeEnabled.value == true) {
            trackingClient.trackEvent(TrackingEvent.Screen.AddCode)
            openRegistrationScreenActionLiveData.value = Any()
        } else {
            // Without add-code rights, the web-only feature action is emitted with the value 7.
            openFeatureOnlyForWebActionLiveData.value = 7
        }
    }

    fun onArchiveIconClicked() {
        // Reuses the error dialog channel to show an informational message with no title.
        showErrorActionLiveData.value =
            DialogInfo(R.string.administrator_transferred_your_class, title = null)
    }

    private fun setCurrentSchoolProhibitedProperties(schoolProperties: List<SchoolProperties>) {
        // Started in viewModelScope and not awaited, so navigation can be emitted before the store
        // completes.
        setCurrentSchoolProhibitedPropertiesUseCase(
            viewModelScope,
            SetCurrentSchoolProhibitedPropertiesUseCase.Params(schoolProperties)
        )
    }

    /**
     * Payload of the navigation event. pupilId is null when a class was opened.
     */
    data class NavigationData(
        val inventoryId: String,
        val classId: String,
        val pupilId: String?,
        val hasUnreadMessages: Boolean
    )
}
