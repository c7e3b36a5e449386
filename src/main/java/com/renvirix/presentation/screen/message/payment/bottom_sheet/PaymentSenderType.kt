package com.renvirix.presentation.screen.message.payment.bottom_sheet

/**
 * Which member list the action sheet was opened from; it decides the actions offered.
 */
enum class PaymentSenderType(val value: String) {
    OPEN_SENDER("open"),
    PARTIALLY_PAID_SENDER("partiallyPaid"),
    PAID_SENDER("paid");

    companion object {
        fun get(value: String): PaymentSenderType? = values().firstOrNull { it.value == value }
    }
}
