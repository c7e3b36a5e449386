package com.renvirix.presentation.model.messages.payment

import com.renvirix.R

/**
 * A member's state in a payment request, by the name the backend gives it.
 */
enum class PaymentMemberStatus(val value: String) {
    OPEN("Open"),
    PARTIALLY_PAID("PartiallyPaid"),
    PAID("Paid");

    companion object {
        fun get(value: String): PaymentMemberStatus = values().firstOrNull { it.value == value } ?: OPEN
    }
}

/**
 * The groups of the check list, in the order they show.
 */
enum class PaymentCategory(val title: Int) {
    OPEN(R.string.open),
    PARTIALLY_PAID(R.string.partially_paid),
    PAID(R.string.paid)
}
