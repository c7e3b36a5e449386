/*
 * Runs the wizard for creating one message. It picks the step that follows the content, and it
 * holds the attendance, video lesson and payment amount that the step fragments set. Before a
 * video call is allowed it checks the school's video unit limit, and when units are used up it
 * offers the price page or a contact-admin hint depending on the user's role. sendMessageInfo
 * gathers all of this, together with the content view model, into the payload for the recipients
 * step.
 */
package com.renvirix.presentation.screen.message.creation

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.renvirix.R
import com.renvirix.data.entities.SendMessageInfo
import com.renvirix.data.enums.MessageTemplate
import com.renvirix.domain.inventory.GetUserRolesForSchoolUseCase
import com.renvirix.domain.messages.IsReachedFeatureLimitUseCase
import com.renvirix.domain.model.Result
import com.renvirix.presentation.base.viewmodel.ActionLiveData
import com.renvirix.presentation.base.viewmodel.BaseViewModel
import com.renvirix.presentation.base.viewmodel.DialogInfo
import com.renvirix.presentation.model.messages.FeatureUnitsType
import com.renvirix.presentation.screen.message.BaseMessageNormalViewModel
import com.renvirix.presentation.screen.message.survey.EditSurveyViewModel

/**
 * The steps of a new message of the given kind: content, participation options (events and
 * surveys), recipients. An event's video call needs video units left.
 */
class CreateEditMessageViewModel(
    val template: MessageTemplate,
    isVideoLesson: Boolean,
    private val schoolId: String,
    private val isReachedFeatureLimitUseCase: IsReachedFeatureLimitUseCase,
    private val getUserRolesForSchoolUseCase: GetUserRolesForSchoolUseCase
) : BaseViewModel() {

    /**
     * Declared in the order the steps are shown. Content is the root of the container's back
     * stack.
     */
    enum class Step { CONTENT, PARTICIPATION_OPTIONS, RECIPIENTS }

    /**
     * The creation fragment observes this and swaps child fragments on every value.
     */
    private val _step = ActionLiveData<Step>()
    val step: LiveData<Step> = _step

    /**
     * Set from the attendance checkbox. It is false until the user checks it.
     */
    val isAttendanceRequired = MutableLiveData(false)
    /**
     * Starts from the video flag the message was created with. After that, only onVideoCallChecked
     * and the limit result decide it.
     */
    val isVideoLesson = MutableLiveData(isVideoLesson)

    /**
     * The three actions below carry no data of their own and only trigger dialogs or navigation in
     * the participation fragment.
     */
    private val _showUpsellingPopUp = ActionLiveData<Any>()
    val showUpsellingPopUp: LiveData<Any> = _showUpsellingPopUp
    private val _showContactAdminPopUp = ActionLiveData<Any>()
    val showContactAdminPopUp: LiveData<Any> = _showContactAdminPopUp
    private val _openWebPriceCalculator = ActionLiveData<Pair<String, Boolean>>()
    val openWebPriceCalculator: LiveData<Pair<String, Boolean>> = _openWebPriceCalculator

    /**
     * Written only by the content fragment for a payment request. It is null when the text does
     * not parse, or for any other template.
     */
    var amount: Float? = null

    val isSurvey get() = template == MessageTemplate.SURVEY

    fun onNextClicked(step: Step) {
        _step.value = step
    }

    /**
     * After the content: dated kinds and surveys have options to set, the rest go to the recipients.
     */
    fun onContentDone() = onNextClicked(
        if (isSurvey || template.canAttendanceRequired() || isVideoLesson.value == true) Step.PARTICIPATION_OPTIONS else Step.RECIPIENTS
    )

    fun onVideoCallChecked(checked: Boolean) {
        // Turning the video call off needs no limit check. The return only ends the function
        // early.
        if (!checked) return isVideoLesson.setValue(false)
        // Asks whether the school's video-call units have reached their limit.
        isReachedFeatureLimitUseCase(viewModelScope, IsReachedFeatureLimitUseCase.Params(FeatureUnitsType.VIDEO_CALL.value)) { result ->
            when {
                // A true value means the limit is reached, so the box is set back to off and the
                // upsell dialog is requested.
                result is Result.Success.Value && result.value -> {
                    isVideoLesson.value = false
                    _showUpsellingPopUp.value = Any()
                }
                // Any other success, such as a false value, allows the video lesson.
                result is Result.Success -> isVideoLesson.value = true
                else -> {
                    // A failed check leaves the video lesson off and shows the server error
                    // dialog.
                    isVideoLesson.value = false
                    showErrorActionLiveData.value = DialogInfo(R.string.server_error_message)
                }
            }
        }
    }

    /**
     * An admin of the school gets the price page, anyone else is asked to contact one.
     */
    fun onMoreInfosClicked() {
        // Anything but a success with a value is dropped, so no dialog appears.
        getUserRolesForSchoolUseCase(viewModelScope, GetUserRolesForSchoolUseCase.Params(schoolId)) { result ->
            if (result is Result.Success.Value) {
                // Sends the school id with the holder flag so the price page can be opened for
                // that school.
                if (result.value.isAdmin) _openWebPriceCalculator.value = schoolId to result.value.isSchoolHolder
                else _showContactAdminPopUp.value = Any()
            }
        }
    }

    /**
     * Reads every LiveData at call time. Missing topic, content and attachments become empty,
     * missing flags become false, and the date stays as it is, which may be null. Options come
     * only from a survey view model. For example, a plain message yields an empty options list.
     */
    fun sendMessageInfo(content: BaseMessageNormalViewModel) = SendMessageInfo(
        messageType = template.value,
        topic = content.messageTopic.value.orEmpty(),
        content = content.messageContent.value.orEmpty(),
        date = content.date.value,
        attachments = content.attachments.value.orEmpty(),
        isAttendanceRequired = isAttendanceRequired.value == true,
        isVideoLesson = isVideoLesson.value == true,
        options = (content as? EditSurveyViewModel)?.options?.value.orEmpty(),
        amount = amount
    )
}
