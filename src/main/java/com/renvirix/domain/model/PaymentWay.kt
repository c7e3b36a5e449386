package com.renvirix.domain.model

/**
 * The ways a payment request may be paid, by the name the backend gives them.
 */
enum class PaymentWay(val value: String) {
    CASH("Cash"),
    BANK_TRANSFER("BankTransfer");

    companion object {
        fun get(value: String): PaymentWay = values().firstOrNull { it.value == value } ?: BANK_TRANSFER
    }
}
