/*
 * Fetches a join link for a video conference and reports, through LiveData and one-shot actions,
 * the remaining video-call units and the upsell, contact-admin and price-calculator prompts. On
 * creation, onLoad starts collecting the current inventory to keep the school id and requests the
 * remaining VIDEO_CALL units. startVideoMeeting first stores whether the current user is a parent,
 * then asks the meeting endpoint for MEETING conferences and the generic link endpoint for every
 * other type. Failures from each endpoint become dialogs chosen by error code. onMoreInfosClicked
 * uses the stored school id and the user's role there to choose between the price calculator and a
 * contact-admin prompt.
 */
package com.renvirix.presentation.screen.meeting.videocall

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.renvirix.R
import com.renvirix.domain.common.GetCurrentUserInfoUseCase
import com.renvirix.domain.inventory.CurrentInventoryFlowUseCase
import com.renvirix.domain.inventory.GetUserRolesForSchoolUseCase
import com.renvirix.domain.meeting.GetMeetingVideoCallUseCase
import com.renvirix.domain.messages.GetRemainingFeatureUnitsUseCase
import com.renvirix.domain.messages.GetVideoConferenceLinkUseCase
import com.renvirix.domain.model.CurrentInventory
import com.renvirix.domain.model.Result
import com.renvirix.domain.model.getValueOrNull
import com.renvirix.presentation.base.viewmodel.ActionLiveData
import com.renvirix.presentation.base.viewmodel.BaseViewModel
import com.renvirix.presentation.base.viewmodel.DialogInfo
import com.renvirix.presentation.model.meeting.VideoConferenceData
import com.renvirix.presentation.model.meeting.VideoConferenceType
import com.renvirix.presentation.model.messages.FeatureUnitsType
import kotlinx.coroutines.launch

class StartVideoMeetingViewModel(
    private val videoConferenceData: VideoConferenceData,
    private val getMeetingVideoCallUseCase: GetMeetingVideoCallUseCase,
    private val getCurrentUserInfoUseCase: GetCurrentUserInfoUseCase,
    private val getUserRolesForSchoolUseCase: GetUserRolesForSchoolUseCase,
    private val currentInventoryFlowUseCase: CurrentInventoryFlowUseCase,
    private val getVideoConferenceLinkUseCase: GetVideoConferenceLinkUseCase,
    private val getRemainingFeatureUnitsUseCase: GetRemainingFeatureUnitsUseCase,
) : BaseViewModel() {

    private val videoConferenceLinkLiveData = MutableLiveData<String>()
    val videoConferenceLink: LiveData<String> = videoConferenceLinkLiveData

    /**
     * Stays null until startVideoMeeting runs; handleError treats null, which includes a failed
     * user lookup, as not a parent.
     */
    private val isParentLiveData = MutableLiveData<Boolean>()

    private val showUpsellingPopUpActionLiveData = ActionLiveData<Any>()
    val showUpsellingPopUp: LiveData<Any> = showUpsellingPopUpActionLiveData

    private val showContactAdminPopUpActionLiveData = ActionLiveData<Any>()
    val showContactAdminPopUp: LiveData<Any> = showContactAdminPopUpActionLiveData

    private val openWebPriceCalculatorActionLiveData = ActionLiveData<Pair<String, Boolean>>()
    val openWebPriceCalculator: LiveData<Pair<String, Boolean>> = openWebPriceCalculatorActionLiveData

    /**
     * Holds the school id from the latest successful inventory emission, with a null id turned
     * into an empty string; it stays unset until the first emission arrives.
     */
    private val schoolIdLiveData = MutableLiveData<String>()

    private val isRemainingUnitsEnabledLiveData = MutableLiveData<Boolean>()
    val isRemainingUnitsEnabled: LiveData<Boolean> = isRemainingUnitsEnabledLiveData

    private val featureRemainingUnitsLiveData = MutableLiveData<Int>()
    val featureRemainingUnits: LiveData<Int> = featureRemainingUnitsLiveData

    init {
        onLoad()
    }

    override fun onLoad(withSync: Boolean) {
        super.onLoad(withSync)

        // Only signals the missing connection; the inventory and unit requests below still run.
        if (!isInternetAvailable) {
            showNoInternetConnectionActionLiveData.value = Any()
        }

        viewModelScope.launch {

            // Collection keeps running for the view model's lifetime, so the school id follows
            // inventory changes; failed or null emissions keep the previous value.
            currentInventoryFlowUseCase(CurrentInventoryFlowUseCase.Params()).collect {
                if (it is Result.Success) {
                    if (it.value != null) {
                        schoolIdLiveData.value = (it.value as CurrentInventory).schoolId.orEmpty()
                    }
                }
            }
        }

        // Units are enabled only for a Success other than Empty; Empty and failures disable them
        // and leave featureRemainingUnits at its last value, which is unset on the first load.
        getRemainingFeatureUnitsUseCase(
            scope = viewModelScope,
            params = GetRemainingFeatureUnitsUseCase.Params(type = FeatureUnitsType.VIDEO_CALL)
        ) { result ->
            when (result) {
                is Result.Success.Empty -> {
                    isRemainingUnitsEnabledLiveData.value = false
                }
                is Result.Success -> {
                    featureRemainingUnitsLiveData.value = result.value
                    isRemainingUnitsEnabledLiveData.value = true
                }
                is Result.Failure<*> -> {
                    isRemainingUnitsEnabledLiveData.value = false
                }
            }
        }
    }

    fun startVideoMeeting() {
        viewModelScope.launch {
            // Set before either link request is launched, so handleError sees the flag when a
            // meeting request fails; a failed lookup stores null.
            isParentLiveData.value = getCurrentUserInfoUseCase(Any()).getValueOrNull()?.isParent

            // Only MEETING goes through handleError, which depends on the parent flag; all other
            // types use handleMessageLinkError, which does not.
            when (videoConferenceData.type) {
                VideoConferenceType.MEETING -> getMeetingVideoConferenceLink()
                else -> getVideoConferenceLink(type = videoConferenceData.type)
            }
        }
    }

    private fun getMeetingVideoConferenceLink() {
        viewModelScope.launch {
            when (val result = getMeetingVideoCallUseCase(
                GetMeetingVideoCallUseCase.Params(videoConferenceData.id)
            )) {
                is Result.Success -> {
                    videoConferenceLinkLiveData.value = result.value
                }
                is Result.Failure<*> -> handleError(result)
            }
        }
    }

    /**
     * A missing pupil id is sent as an empty string rather than being omitted.
     */
    private fun getVideoConferenceLink(type: VideoConferenceType) {
        viewModelScope.launch {
            when (
                val result = getVideoConferenceLinkUseCase
                    .invoke(
                        GetVideoConferenceLinkUseCase.Params(
                            id = videoConferenceData.id,
                            pupilId = videoConferenceData.pupilId ?: "",
                            type = type
                        )
                    )
            ) {
                is Result.Success -> {
                    videoConferenceLinkLiveData.value = result.value
                }
                is Result.Failure<*> -> handleMessageLinkError(result)
            }
        }
    }

    /**
     * Maps service codes to dialogs: 400 means no minutes left, 500 means the server is
     * unavailable, and 403 or 404 means the event is closed. Any other code, or any failure that
     * is not a MobileServiceError, shows the generic server error. This path never shows the
     * upselling popup.
     */
    private fun handleMessageLinkError(failure: Result.Failure<*>) {
        if (failure is Result.Failure.MobileServiceError) {
            when (failure.errorCode) {
                400 -> {
                    showErrorActionLiveData.value = DialogInfo(message = R.string.video_room_no_minutes)
                }
                500 -> {
                    showErrorActionLiveData.value = DialogInfo(message = R.string.video_room_server_unavailable)
                }
                403, 404 -> {
                    showErrorActionLiveData.value = DialogInfo(message = R.string.video_event_lesson_event_is_closed)
                }
                else -> showErrorActionLiveData.value = DialogInfo(message = R.string.server_error_message)
            }
        } else {
            showErrorActionLiveData.value = DialogInfo(message = R.string.server_error_message)
        }
    }

    /**
     * Example: a 400 whose errorMsg contains "OUT_OF_UNITS" matches, because the check ignores
     * case. A parent then sees the minutes-limit dialog, and anyone else gets the upselling popup.
     * A 400 without that text falls through to the generic server error.
     */
    private fun handleError(failure: Result.Failure<*>) {
        val isParent = isParentLiveData.value ?: false

        if (failure is Result.Failure.MobileServiceError) {
            when {
                // Parents are told the event has not started, with the sender's name included;
                // other users get the teacher-specific error.
                failure.errorCode == 403 || failure.errorCode == 404 -> {
                    showErrorActionLiveData.value =
                        if (isParent) {
                            DialogInfo(
                                message = R.string.video_meeting_event_not_started,
                                senderTitle = videoConferenceData.senderName
                            )
                        } else {
                            DialogInfo(message = R.string.meeting_video_call_error_teacher)
                        }
                }

                failure.errorCode == 400 && failure.errorMsg.contains("out_of_units", true) -> {
                    if (isParent) {
                        showErrorActionLiveData.value =
                            DialogInfo(title = null, message = R.string.reached_minutes_limit_parent)
                    } else {
                        showUpsellingPopUpActionLiveData.value = Any()
                    }
                }

                else -> showErrorActionLiveData.value = DialogInfo(message = R.string.server_error_message)
            }
        } else {
            showErrorActionLiveData.value = DialogInfo(message = R.string.server_error_message)
        }
    }

    /**
     * If no inventory has arrived yet, the role lookup is made with an empty school id; a failed
     * lookup shows nothing.
     */
    fun onMoreInfosClicked() {
        val schoolId = schoolIdLiveData.value.orEmpty()

        getUserRolesForSchoolUseCase(
            scope = viewModelScope,
            params = GetUserRolesForSchoolUseCase.Params(schoolId = schoolId)
        ) { result ->
            if (result is Result.Success) {
                val isAdmin = result.value.isAdmin
                if (isAdmin) {
                    // The action carries the school id together with whether the user is the
                    // school holder.
                    openWebPriceCalculatorActionLiveData.value = schoolId to result.value.isSchoolHolder
                } else {
                    showContactAdminPopUpActionLiveData.value = Any()
                }
            }
        }
    }

    fun onBackPressed() {
        // Requests navigation back by posting false to the shared pop action.
        popActionLiveData.value = false
    }

}
