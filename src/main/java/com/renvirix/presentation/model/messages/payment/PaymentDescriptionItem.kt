package com.renvirix.presentation.model.messages.payment

/**
 * Every field is optional and defaults to null except status, which each item must supply.
 * Equality and copy() cover all seventeen fields.
 */
data class PaymentDescriptionItem(
    val paymentRequestMemberId: String? = null,
    val pupilFirstName: String? = null,
    val pupilLastName: String? = null,
    val description: String? = null,
    val costCenterCode: String? = null,
    val costCenterName: String? = null,
    val payerIban: String? = null,
    val payerBic: String? = null,
    val payerName: String? = null,
    val paymentReference: String? = null,
    val amount: Float? = null,
    val currency: String? = null,
    val paymentMethod: String? = null,
    val isManual: Boolean? = null,
    val status: String,
    val id: String? = null,
    val updatedAt: String? = null
)
