/*
 * Holds a payment description for the presentation layer and builds it from the data-layer
 * response with a field-by-field copy. The extension function is the only path shown from the
 * response into this model.
 */
package com.renvirix.presentation.model.messages.payment

import com.renvirix.data.entities.messages.payment.response.PaymentDescriptionResponse

/**
 * Every property defaults to null except status, so a caller can omit any field but must always
 * supply status.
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

/**
 * Each value is assigned as it stands, with no conversion, validation or defaulting, so nulls from
 * the response reach the item unchanged.
 */
fun PaymentDescriptionResponse.toPaymentDescriptionItem(): PaymentDescriptionItem {
    return PaymentDescriptionItem(
        paymentRequestMemberId = paymentRequestMemberId,
        // The response carries the pupil's first and last name in its generic text fields.
        pupilFirstName = text1,
        pupilLastName = text2,
        description = description,
        costCenterCode = costCenterCode,
        costCenterName = costCenterName,
        payerIban = payerIban,
        payerBic = payerBic,
        payerName = payerName,
        paymentReference = paymentReference,
        amount = amount,
        currency = currency,
        paymentMethod = paymentMethod,
        isManual = isManual,
        status = status,
        id = id,
        updatedAt = updatedAt
    )
}
