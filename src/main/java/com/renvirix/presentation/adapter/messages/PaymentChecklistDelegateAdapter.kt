/*
 * Builds the four view-binding delegates that PaymentCheckListAdapter registers, one for each
 * payment list item kind. Each delegate inflates its own row binding and writes a single text into
 * the binding's root view on every bind. Each pupil delegate also sets its click listener once,
 * when the holder is created.
 */
package com.renvirix.presentation.adapter.messages

import com.renvirix.databinding.ItemPaymentCategoryBinding
import com.renvirix.databinding.ItemPaymentPupilOpenBinding
import com.renvirix.databinding.ItemPaymentPupilPaidBinding
import com.renvirix.databinding.ItemPaymentPupilPartiallyPaidBinding
import com.renvirix.presentation.model.messages.payment.PaymentInfoItem
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding

object PaymentChecklistDelegateAdapter {

    fun openPaymentSenderAdapterDelegate(
        adapter: PaymentCheckListAdapter, itemClickedListener: (PaymentInfoItem.PaymentPupil.OpenPaymentPupil) -> Unit
    ): AdapterDelegate<List<PaymentInfoItem>> {
        return adapterDelegateViewBinding<PaymentInfoItem.PaymentPupil.OpenPaymentPupil, PaymentInfoItem, ItemPaymentPupilOpenBinding>(
            { layoutInflater, parent -> ItemPaymentPupilOpenBinding.inflate(layoutInflater, parent, false) }
        ) {
            // The click listener is set once for each holder but reads item at click time, so a
            // recycled row reports the item it now shows.
            binding.root.setOnClickListener { itemClickedListener(item) }
            // The text is the name, two spaces, the currency type, a space and toPaidAmount; for
            // example, pupil Anna with currency USD and toPaidAmount 20 shows "Anna  USD 20".
            bind { binding.root.text = "${item.pupilName}  ${item.paymentCurrencyType} ${item.toPaidAmount}" }
        }
    }

    fun partiallyPaidPaymentSenderAdapterDelegate(
        adapter: PaymentCheckListAdapter, itemClickedListener: (PaymentInfoItem.PaymentPupil.PartiallyPaidPaymentPupil) -> Unit
    ): AdapterDelegate<List<PaymentInfoItem>> {
        return adapterDelegateViewBinding<PaymentInfoItem.PaymentPupil.PartiallyPaidPaymentPupil, PaymentInfoItem, ItemPaymentPupilPartiallyPaidBinding>(
            { layoutInflater, parent -> ItemPaymentPupilPartiallyPaidBinding.inflate(layoutInflater, parent, false) }
        ) {
            binding.root.setOnClickListener { itemClickedListener(item) }
            // Uses the same text format as the open row, so the two states differ only in their
            // layouts.
            bind { binding.root.text = "${item.pupilName}  ${item.paymentCurrencyType} ${item.toPaidAmount}" }
        }
    }

    fun paidPaymentSenderAdapterDelegate(
        adapter: PaymentCheckListAdapter, itemClickedListener: (PaymentInfoItem.PaymentPupil.PaidPaymentPupil) -> Unit
    ): AdapterDelegate<List<PaymentInfoItem>> {
        return adapterDelegateViewBinding<PaymentInfoItem.PaymentPupil.PaidPaymentPupil, PaymentInfoItem, ItemPaymentPupilPaidBinding>(
            { layoutInflater, parent -> ItemPaymentPupilPaidBinding.inflate(layoutInflater, parent, false) }
        ) {
            binding.root.setOnClickListener { itemClickedListener(item) }
            // A paid row shows only the pupil name, with no currency or amount.
            bind { binding.root.text = item.pupilName }
        }
    }

    fun categoryPaymentSendersAdapterDelegate(adapter: PaymentCheckListAdapter): AdapterDelegate<List<PaymentInfoItem>> {
        // The row shows the category and its count and has no click handling.
        return adapterDelegateViewBinding<PaymentInfoItem.CategoryPayment, PaymentInfoItem, ItemPaymentCategoryBinding>(
            { layoutInflater, parent -> ItemPaymentCategoryBinding.inflate(layoutInflater, parent, false) }
        ) {
            // The category title is a string resource resolved when bound; for example, a title
            // resolving to "Paid" with categoryAmount 3 shows "Paid (3)".
            bind { binding.root.text = "${getString(item.category.title)} (${item.categoryAmount})" }
        }
    }
}
