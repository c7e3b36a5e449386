/*
 * Pairs a payment way with a flag telling whether it is active.
 */
package com.renvirix.domain.model

data class PaymentMethodItem(
    val paymentMethod: PaymentWay,
    val isActive: Boolean
)
