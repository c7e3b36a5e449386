package com.renvirix.data.entities.messages.payment.response

import java.util.Date

/**
 * A payment request as the backend gives it: amount, paid and due sums of its members, and the
 * ways it may be paid.
 */
class PaymentResponse(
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
 * One way to pay ("Cash" or "BankTransfer"); a bank transfer has the account and its EPC QR code
 * as a base64 data URI.
 */
class PaymentMethodOption(
    val paymentMethod: String,
    val bankAccountName: String?,
    val bankIban: String?,
    val bankBic: String?,
    val epcQrCode: String?
)

/** A way of paying and whether the school offers it. */
class PaymentMethodResponse(val paymentMethod: String, val isActive: Boolean)

/** One pupil's part of a payment request. */
class PaymentMemberResponse(
    val paymentRequestId: String,
    val memberFirstName: String,
    val memberLastName: String,
    val externalKey: String,
    val organizationId: String,
    val dueAmount: Float,
    val paidAmount: Float,
    val currency: String,
    val referenceNumber: String,
    val status: String,
    val id: String,
    val createdAt: Date,
    val createdBy: String,
    val updatedAt: Date,
    val updatedBy: String
)

/** One payment booked for a member: who paid or marked it, how, and from which account. */
class PaymentDescriptionResponse(
    val paymentRequestMemberId: String?,
    val text1: String?,
    val text2: String?,
    val description: String?,
    val costCenterCode: String?,
    val costCenterName: String?,
    val payerIban: String?,
    val payerBic: String?,
    val payerName: String?,
    val paymentReference: String?,
    val amount: Float?,
    val currency: String?,
    val paymentMethod: String?,
    val isManual: Boolean?,
    val status: String,
    val id: String?,
    val updatedAt: String?
)
