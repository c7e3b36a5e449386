/*
 * Loads the class's payment check list through a use case and flattens it into category headers,
 * each followed by its pupils. A successful load also stores the payment's message info and a map
 * of members keyed by externalKey. The screen reads these afterwards to open a member, so they
 * mean something only after a load has succeeded. Loading starts in init, and each later call
 * replaces that state. A failed load empties the list but keeps the earlier reason, message info
 * and members.
 */
package com.renvirix.presentation.screen.checklist

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.renvirix.common.extension.toDoubleFormatString
import com.renvirix.data.entities.Messages
import com.renvirix.data.entities.MessagesInfo
import com.renvirix.domain.messages.payment.GetClassPaymentCheckListUseCase
import com.renvirix.domain.model.Result
import com.renvirix.presentation.base.viewmodel.BaseViewModel
import com.renvirix.presentation.model.messages.payment.PaymentCategory
import com.renvirix.presentation.model.messages.payment.PaymentInfoItem
import com.renvirix.presentation.model.messages.payment.PaymentMember
import com.renvirix.presentation.model.messages.payment.PaymentMemberStatus
import kotlinx.coroutines.launch

/**
 * The class's check list: the pupils of its latest payment request under their categories (open,
 * partially paid, paid), each category with its count.
 */
class CheckListViewModel(private val getClassPaymentCheckListUseCase: GetClassPaymentCheckListUseCase) : BaseViewModel() {

    private val itemsLiveData = MutableLiveData<List<PaymentInfoItem>>()
    val items: LiveData<List<PaymentInfoItem>> = itemsLiveData
    private val reasonLiveData = MutableLiveData<String?>()
    val reason: LiveData<String?> = reasonLiveData

    /** The payment message the list is of, and its members by pupil. */
    var messagesInfo: MessagesInfo? = null
        private set
    private var members = emptyMap<String, PaymentMember>()

    init {
        onLoad(true)
    }

    override fun onLoad(withSync: Boolean) {
        viewModelScope.launch {
            showProgressLiveData.value = true
            val result = getClassPaymentCheckListUseCase(Any())
            showProgressLiveData.value = false
            // Only a Success.Value result goes on; any other result sets an empty list and ends
            // the coroutine.
            val (details, list) = (result as? Result.Success.Value)?.value ?: return@launch run { itemsLiveData.value = emptyList() }
            // The message info is built from the payment's id alone, with its reason as the topic,
            // so the info screen gets no other message fields.
            messagesInfo = MessagesInfo(Messages(id = details.id, topic = details.reason), null)
            // toItem puts externalKey first in each row, and the screen looks members up by the
            // row's pupilId; if two members share a key, the last one wins.
            members = list.associateBy { it.externalKey }
            reasonLiveData.value = details.reason
            // Categories are matched to statuses by enum name, so both enums must keep the same
            // names. For example, three open members and one paid member give OPEN(3) with three
            // rows, then PARTIALLY_PAID(0) with no rows, then PAID(1) with one row. An empty
            // category still gets its header.
            itemsLiveData.value = PaymentCategory.values().flatMap { category ->
                val pupils = list.filter { it.status.name == category.name }.map { it.toItem() }
                listOf(PaymentInfoItem.CategoryPayment(category, pupils.size)) + pupils
            }
        }
    }

    fun memberOf(pupilId: String) = members[pupilId]

    private fun PaymentMember.toItem(): PaymentInfoItem {
        val name = "$firstName $lastName"
        val rest = (dueAmount - paidAmount).toDoubleFormatString()
        return when (status) {
            PaymentMemberStatus.OPEN -> PaymentInfoItem.PaymentPupil.OpenPaymentPupil(externalKey, name, true, referenceNumber, currency, rest)
            PaymentMemberStatus.PARTIALLY_PAID ->
                PaymentInfoItem.PaymentPupil.PartiallyPaidPaymentPupil(externalKey, name, true, referenceNumber, currency, rest)
            // Paid rows carry the update time and payment method instead of the reference number,
            // currency and remaining amount.
            PaymentMemberStatus.PAID -> PaymentInfoItem.PaymentPupil.PaidPaymentPupil(externalKey, name, true, updatedAt, paymentMethod)
        }
    }
}
