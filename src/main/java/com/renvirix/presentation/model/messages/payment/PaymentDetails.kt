/*
 * Holds one payment request for display: its organization and cost center, amounts and currency,
 * open or closed state, accepted payment methods and audit fields. The extension function below
 * builds it from a PaymentResponse by copying each property straight across.
 */
package com.renvirix.presentation.model.messages.payment

import com.renvirix.data.entities.messages.payment.response.PaymentMethodOption
import com.renvirix.data.entities.messages.payment.response.PaymentResponse
import java.util.Date

/**
 * Only memberExternalKey and reference may be null. Because paymentMethods is an Array, the
 * generated equals and hashCode compare it by reference, not by its elements.
 */
data class PaymentDetails(
    val organizationId: String,
    val organizationName: String,
    val costCenterCode: String,
    val costCenterName: String,
    val externalKey: String,
    val memberExternalKey: String?,
    val reason: String,
    val senderName: String,
    val currency: String,
    val amount: Float,

    val dueAmount: Float,
    val paidAmount: Float,
    val reference: String?,
    val isClosed: Boolean,
    val paymentMethods: Array<PaymentMethodOption>,

    val id: String,
    val createdAt: Date,
    val createdBy: String,
    val updatedAt: Date,
    val updatedBy: String
)

/**
 * Each argument reads the PaymentResponse property of the same name. Nulls pass through unchanged,
 * and no amount is recomputed here, so dueAmount and paidAmount keep whatever values the response
 * already had.
 */
fun PaymentResponse.toPaymentDetails(): PaymentDetails {
    return PaymentDetails(
        organizationId = organizationId,
        organizationName = organizationName,
        costCenterCode = costCenterCode,
        costCenterName = costCenterName,
        externalKey = externalKey,
        memberExternalKey = memberExternalKey,
        reason = reason,
        senderName = senderName,
        currency = currency,
        amount = amount,
        dueAmount = dueAmount,
        paidAmount = paidAmount,
        reference = reference,
        isClosed = isClosed,
        paymentMethods = paymentMethods,
        id = id,
        createdAt = createdAt,
        createdBy = createdBy,
        updatedAt = updatedAt,
        updatedBy = updatedBy
    )
}
