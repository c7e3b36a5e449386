/*
 * Holds the state of the sender's payment screens: the overview of all members and the
 * single-member info screen. onLoad runs loadDetails, which also sets the creator, close and
 * reopen flags and the tab title. It then fetches the members and splits them into three lists by
 * status. Every change goes through change or addPaidAmount: they call a use case, run a callback
 * on success, then reload. Once getPaymentMember has set shownMember, reload refreshes only that
 * member and the details instead of the whole overview. Lasting screen state goes out through
 * replaying shared flows and LiveData; one-shot events go through buffered channels.
 */
package com.renvirix.presentation.screen.message.payment.teacher_details

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.renvirix.R
import com.renvirix.data.entities.MessagesInfo
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.messages.payment.ChangePaymentPaidAmountUseCase
import com.renvirix.domain.messages.payment.ChangePaymentRequestUseCase
import com.renvirix.domain.messages.payment.GetMessagePaymentDetailsUseCase
import com.renvirix.domain.messages.payment.GetPaymentMemberUseCase
import com.renvirix.domain.messages.payment.GetPaymentMembersUseCase
import com.renvirix.domain.model.Result
import com.renvirix.domain.model.getValueOrNull
import com.renvirix.presentation.base.viewmodel.BaseViewModel
import com.renvirix.presentation.base.viewmodel.DialogInfo
import com.renvirix.presentation.model.messages.payment.PaymentDetails
import com.renvirix.presentation.model.messages.payment.PaymentMember
import com.renvirix.presentation.model.messages.payment.PaymentMemberStatus
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

/**
 * A payment request as its sender sees it: the totals, the members by state, closing and
 * reopening, reminders, and the changes a teacher marks for one member; also one member's info.
 */
class MessagePaymentDetailsViewModel(
    messagesInfo: MessagesInfo?,
    private val getMessagePaymentDetailsUseCase: GetMessagePaymentDetailsUseCase,
    private val getPaymentMembersUseCase: GetPaymentMembersUseCase,
    private val getPaymentMemberUseCase: GetPaymentMemberUseCase,
    private val changePaymentPaidAmountUseCase: ChangePaymentPaidAmountUseCase,
    private val changePaymentRequestUseCase: ChangePaymentRequestUseCase,
    private val settingsRepository: SettingsRepository
) : BaseViewModel() {

    /**
     * Built with status filters, so a member whose status is none of the three appears in no list.
     */
    class PaymentMembers(val openMembers: List<PaymentMember>, val partiallyPaidMembers: List<PaymentMember>, val paidMembers: List<PaymentMember>)

    class ReminderInfo(val pupilsCount: Int, val teacherName: String, val paymentReason: String)

    private val paymentRequestId = messagesInfo?.message?.id.orEmpty()
    /**
     * Null until a loadDetails call succeeds. onReminderClicked and addPaidAmount read it instead
     * of fetching again.
     */
    private var details: PaymentDetails? = null
    private var members = PaymentMembers(emptyList(), emptyList(), emptyList())
    /**
     * Once set, every later reload fetches this member alone rather than the overview.
     */
    private var shownMember: PaymentMember? = null

    val paymentDetails = MutableSharedFlow<PaymentDetails>(replay = 1)
    val amountPerPupilType = MutableSharedFlow<Int>(replay = 1)
    val tabPaymentTitle = MutableSharedFlow<Int>(replay = 1)
    val isReminderEnabled = MutableSharedFlow<Boolean>(replay = 1)
    val closePaymentInfoEnabled = MutableSharedFlow<Boolean>(replay = 1)
    val paymentMembers = MutableSharedFlow<PaymentMembers>(replay = 1)
    val paymentMember = MutableSharedFlow<PaymentMember>(replay = 1)
    val paymentReferenceVisibility = MutableSharedFlow<Boolean>(replay = 1)
    val showChangePaymentStatusBanner = MutableSharedFlow<Boolean>(replay = 1)

    private val canBeClosed = MutableLiveData<Boolean>()
    val paymentCanBeClosed: LiveData<Boolean> = canBeClosed
    private val canBeReopened = MutableLiveData<Boolean>()
    val paymentCanBeReopened: LiveData<Boolean> = canBeReopened
    private val messageCreator = MutableLiveData<Boolean>()
    val isMessageCreator: LiveData<Boolean> = messageCreator

    /**
     * Buffered channels hand each event to one collector once and let trySend return without
     * suspending. A dialog request is therefore not replayed when the screen subscribes again.
     */
    private val closeDialog = Channel<Boolean>(Channel.BUFFERED)
    val showClosePaymentDialog: Flow<Boolean> = closeDialog.receiveAsFlow()
    private val reminderDialog = Channel<ReminderInfo>(Channel.BUFFERED)
    val showReminderDialog: Flow<ReminderInfo> = reminderDialog.receiveAsFlow()
    private val reminderStatus = Channel<Int>(Channel.BUFFERED)
    val showReminderStatus: Flow<Int> = reminderStatus.receiveAsFlow()
    private val statusDialog = Channel<PaymentMember>(Channel.BUFFERED)
    val changePaymentStatusDialog: Flow<PaymentMember> = statusDialog.receiveAsFlow()
    private val returnFromInfo = Channel<Any>(Channel.BUFFERED)
    val returnFromInfoToDetailsFragment: Flow<Any> = returnFromInfo.receiveAsFlow()

    override fun onLoad(withSync: Boolean) {
        viewModelScope.launch {
            showProgressLiveData.value = true
            val loaded = loadDetails()
            // The members are requested only after the details call has finished.
            val list = getPaymentMembersUseCase(GetPaymentMembersUseCase.Params(paymentRequestId)).getValueOrNull()
            showProgressLiveData.value = false
            if (loaded == null || list == null) return@launch onError()
            members = PaymentMembers(
                list.filter { it.status == PaymentMemberStatus.OPEN },
                list.filter { it.status == PaymentMemberStatus.PARTIALLY_PAID },
                list.filter { it.status == PaymentMemberStatus.PAID }
            )
            paymentMembers.emit(members)
            // Picks the label by counting distinct due amounts. Amounts 10, 10, 10 give one and so
            // the same-amount label; 10 and 15 give two and the different label; an empty list
            // gives zero and the same label.
            amountPerPupilType.emit(if (list.distinctBy { it.dueAmount }.size <= 1) R.string.same_amount_per_pupil else R.string.different_amount_per_pupil)
            // messageCreator was set by loadDetails earlier in this coroutine, and remindedCount
            // reads the lists assigned just above. For example, 3 open and 1 partially paid give
            // 4, so a creator of an open request can send a reminder.
            isReminderEnabled.emit(messageCreator.value == true && !loaded.isClosed && remindedCount() > 0)
        }
    }

    private suspend fun loadDetails(): PaymentDetails? {
        val loaded = getMessagePaymentDetailsUseCase(GetMessagePaymentDetailsUseCase.Params(paymentRequestId)).getValueOrNull() ?: return null
        details = loaded
        // Waits for the first user value from the settings flow and compares its id with the
        // request's creator.
        val isCreator = loaded.createdBy == settingsRepository.getUser().first().id
        messageCreator.value = isCreator
        // Only the creator may close an open request or reopen a closed one; for anyone else both
        // flags are false.
        canBeClosed.value = isCreator && !loaded.isClosed
        canBeReopened.value = isCreator && loaded.isClosed
        closePaymentInfoEnabled.emit(loaded.isClosed)
        tabPaymentTitle.emit(if (loaded.isClosed) R.string.payment_closed else R.string.payment)
        paymentDetails.emit(loaded)
        return loaded
    }

    private fun remindedCount() = members.openMembers.size + members.partiallyPaidMembers.size

    private fun onError() {
        showProgressLiveData.value = false
        showErrorActionLiveData.value = DialogInfo(R.string.server_error_message)
    }

    /**
     * Ignored unless the current user created the request; the dialog receives whether the request
     * is open now.
     */
    fun onClosePaymentClicked(isCurrentlyOpen: Boolean) {
        if (messageCreator.value == true) closeDialog.trySend(isCurrentlyOpen)
    }

    /**
     * On success this reloads with no extra callback.
     */
    fun closePayment(close: Boolean) = change(ChangePaymentRequestUseCase.Params(paymentRequestId, close = close))

    fun onReminderClicked() {
        val loaded = details ?: return
        reminderDialog.trySend(ReminderInfo(remindedCount(), loaded.senderName, loaded.reason))
    }

    /**
     * Params carrying only the id stand for a reminder. After success a status message is queued,
     * then the data reloads.
     */
    fun sendReminder() = change(ChangePaymentRequestUseCase.Params(paymentRequestId)) { reminderStatus.trySend(R.string.reminder_sent) }

    /**
     * Books the whole remaining amount with a no-op callback.
     */
    fun markAsPaid(pupilId: String, restAmount: Float) = addPaidAmount(pupilId, restAmount) {}

    /**
     * Books [amount] for the pupil as paid in cash, then shows the new state.
     */
    fun addPaidAmount(pupilId: String, amount: Float, onDone: () -> Unit) {
        viewModelScope.launch {
            showProgressLiveData.value = true
            // Uses the cached currency, or loads the details when none are cached. If that also
            // fails, the error shows and no change is sent.
            val currency = details?.currency ?: loadDetails()?.currency ?: return@launch onError()
            val params = ChangePaymentPaidAmountUseCase.Params(paymentRequestId, pupilId, amount, currency)
            // On failure both onDone and the reload are skipped.
            if (changePaymentPaidAmountUseCase(params) !is Result.Success) return@launch onError()
            onDone()
            reload()
        }
    }

    /**
     * Only asks for confirmation; the change itself happens in changePaymentStatus.
     */
    fun markAsUnpaid(pupil: PaymentMember) {
        statusDialog.trySend(pupil)
    }

    /**
     * Takes back what the member paid; a member shown alone is open now and has no info to show.
     */
    fun changePaymentStatus(member: PaymentMember) = change(ChangePaymentRequestUseCase.Params(paymentRequestId, unpaidMember = member.externalKey)) {
        showChangePaymentStatusBanner.emit(true)
        if (shownMember != null) returnFromInfo.trySend(Any())
    }

    /**
     * Shared path for every request change: progress, call, callback on success, then reload.
     */
    private fun change(params: ChangePaymentRequestUseCase.Params, onDone: suspend () -> Unit = {}) {
        viewModelScope.launch {
            showProgressLiveData.value = true
            if (changePaymentRequestUseCase(params) !is Result.Success) return@launch onError()
            onDone()
            reload()
        }
    }

    private fun reload() {
        val member = shownMember
        // Chooses between the single member and the full overview according to shownMember.
        if (member == null) onLoad(true) else getPaymentMember(member.paymentRequestId, member.externalKey)
    }

    fun getPaymentMember(paymentRequestId: String, externalKey: String) {
        viewModelScope.launch {
            showProgressLiveData.value = true
            val member = getPaymentMemberUseCase(GetPaymentMemberUseCase.Params(paymentRequestId, externalKey)).getValueOrNull()
            // The details are reloaded too, so the flags and title stay current on the member
            // screen. A failure of either call leaves shownMember unchanged.
            if (member == null || loadDetails() == null) return@launch onError()
            showProgressLiveData.value = false
            shownMember = member
            // The reference row shows only when the member has a non-empty reference number.
            paymentReferenceVisibility.emit(member.referenceNumber.isNotEmpty())
            paymentMember.emit(member)
        }
    }
}
