/*
 * Loads three things for one payment request and merges them into a single PaymentDetails for the
 * parent's screen: the request's details, the member record for this pupil, and the organization's
 * payment methods. The three calls run one after another in one coroutine. If any of them yields
 * no value, an error dialog is shown and nothing is emitted. The member record supplies the
 * amounts and the reference. The request's own payment methods are narrowed to those the
 * organization has active.
 */
package com.renvirix.presentation.screen.message.payment.parent_details

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.renvirix.R
import com.renvirix.data.entities.MessagesInfo
import com.renvirix.domain.messages.payment.GetMessagePaymentDetailsUseCase
import com.renvirix.domain.messages.payment.GetOrganizationPaymentMethodUseCase
import com.renvirix.domain.messages.payment.GetPaymentMemberForParentUseCase
import com.renvirix.domain.model.PaymentWay
import com.renvirix.domain.model.getValueOrNull
import com.renvirix.presentation.base.viewmodel.BaseViewModel
import com.renvirix.presentation.base.viewmodel.DialogInfo
import com.renvirix.presentation.model.messages.payment.PaymentDetails
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

/**
 * A payment request as a child's parent sees it: the child's share (due, paid, reference) and the
 * ways to pay that the request names and the school offers.
 */
class PaymentParentDetailsViewModel(
    messagesInfo: MessagesInfo?,
    private val getMessagePaymentDetailsUseCase: GetMessagePaymentDetailsUseCase,
    private val getPaymentMemberForParentUseCase: GetPaymentMemberForParentUseCase,
    private val getOrganizationPaymentMethodUseCase: GetOrganizationPaymentMethodUseCase
) : BaseViewModel() {

    private val paymentRequestId = messagesInfo?.message?.id.orEmpty()
    private val pupilId = messagesInfo?.pupilId.orEmpty()

    /**
     * Replays its last value, so a collector that subscribes after the load still receives the
     * merged details.
     */
    val paymentDetails = MutableSharedFlow<PaymentDetails>(replay = 1)

    private val tabTitle = MutableLiveData<Pair<Boolean, Int>>()
    val tabPaymentTitle: LiveData<Pair<Boolean, Int>> = tabTitle

    init {
        // Loads once when the view model is built, with sync requested for the member lookup.
        onLoad(true)
    }

    override fun onLoad(withSync: Boolean) {
        viewModelScope.launch {
            showProgressLiveData.value = true
            // Each use case call completes before the next one starts, so all three values are
            // known before anything is decided.
            val details = getMessagePaymentDetailsUseCase(GetMessagePaymentDetailsUseCase.Params(paymentRequestId)).getValueOrNull()
            val member = getPaymentMemberForParentUseCase(GetPaymentMemberForParentUseCase.Params(paymentRequestId, pupilId, withSync)).getValueOrNull()
            val methods = getOrganizationPaymentMethodUseCase(GetOrganizationPaymentMethodUseCase.Params()).getValueOrNull()
            showProgressLiveData.value = false
            if (details == null || member == null || methods == null) {
                showErrorActionLiveData.value = DialogInfo(R.string.server_error_message)
                return@launch
            }
            // Keeps the method of each organization entry flagged active; a request method
            // survives below only if its PaymentWay is in this list.
            val active = methods.filter { it.isActive }.map { it.paymentMethod }
            // Pairs the closed flag with the tab title, so the screen gets both in one value.
            tabTitle.value = details.isClosed to if (details.isClosed) R.string.payment_closed else R.string.payment
            // The member's dueAmount becomes the total and the remainder is computed here. For
            // example, due 20 and paid 5 gives amount 20, paidAmount 5 and dueAmount 15.
            paymentDetails.emit(
                details.copy(
                    memberExternalKey = member.externalKey,
                    amount = member.dueAmount,
                    paidAmount = member.paidAmount,
                    dueAmount = member.dueAmount - member.paidAmount,
                    reference = member.referenceNumber,
                    updatedAt = member.updatedAt,
                    paymentMethods = details.paymentMethods.filter { PaymentWay.get(it.paymentMethod) in active }.toTypedArray()
                )
            )
        }
    }

    fun onBackPressed() {
        popActionLiveData.value = true
    }
}
