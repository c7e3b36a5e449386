/*
 * Shows a payment checklist that mixes pupil rows and category rows by registering one delegate
 * for each item kind. The delegates manager picks, for each list element, the delegate whose item
 * type matches it. Open, partially paid and paid pupils each get their own click callback from the
 * constructor, while category rows get none.
 */
package com.renvirix.presentation.adapter.messages

import com.renvirix.presentation.model.messages.payment.PaymentInfoItem
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter

class PaymentCheckListAdapter(
    val onOpenItemClick: (PaymentInfoItem.PaymentPupil.OpenPaymentPupil) -> Unit,
    val onPartiallyPaidItemClick: (PaymentInfoItem.PaymentPupil.PartiallyPaidPaymentPupil) -> Unit,
    val onPaidItemClick: (PaymentInfoItem.PaymentPupil.PaidPaymentPupil) -> Unit
) : ListDelegationAdapter<List<PaymentInfoItem>>() {

    init {
        // Each delegate receives this adapter, and each pupil delegate also receives the
        // constructor callback for its kind, so a click on a row reaches only the callback for
        // that row's kind.
        delegatesManager.apply {
            addDelegate(
                PaymentChecklistDelegateAdapter.openPaymentSenderAdapterDelegate(
                    this@PaymentCheckListAdapter,
                    onOpenItemClick
                )
            )
            addDelegate(
                PaymentChecklistDelegateAdapter.partiallyPaidPaymentSenderAdapterDelegate(
                    this@PaymentCheckListAdapter,
                    onPartiallyPaidItemClick
                )
            )
            addDelegate(
                PaymentChecklistDelegateAdapter.paidPaymentSenderAdapterDelegate(
                    this@PaymentCheckListAdapter,
                    onPaidItemClick
                )
            )
            addDelegate(
                PaymentChecklistDelegateAdapter.categoryPaymentSendersAdapterDelegate(
                    this@PaymentCheckListAdapter
                )
            )
        }
    }
}
