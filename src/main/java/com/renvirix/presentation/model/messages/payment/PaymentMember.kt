/*
 * Carries one member's payment details for the presentation layer as a parcelable value, and turns
 * a payment member response into it. The conversion copies the response's fields, turns its raw
 * status into a PaymentMemberStatus, and takes the payment method, marker, IBAN and BIC from the
 * caller.
 */
package com.renvirix.presentation.model.messages.payment

import android.os.Parcelable
import com.renvirix.data.entities.messages.payment.response.PaymentMemberResponse
import kotlinx.parcelize.Parcelize
import java.util.Date

/**
 * Parcelize generates the parcel code from every constructor property, so adding or changing a
 * property changes what gets written to the parcel.
 */
@Parcelize
data class PaymentMember(
    val paymentRequestId: String,
    val firstName: String,
    val lastName: String,
    val externalKey: String,
    val organizationId: String,
    val dueAmount: Float,
    val paidAmount: Float,
    val currency: String,
    val referenceNumber: String,
    val status: PaymentMemberStatus,
    val id: String,
    val createdAt: Date,
    val createdBy: String,
    val updatedAt: Date,
    val updatedBy: String,
    val paymentMethod: String?,
    val markedBy: String?,
    val iban: String?,
    val bic: String?,
) : Parcelable

/**
 * The response's memberFirstName and memberLastName become firstName and lastName. The method's
 * paymentMethod parameter is non-null, while the property accepts null.
 */
fun PaymentMemberResponse.toPaymentMember(
    paymentMethod: String,
    markedBy: String?,
    iban: String?,
    bic: String?
) = PaymentMember(
    paymentRequestId = this.paymentRequestId,
    firstName = this.memberFirstName,
    lastName = this.memberLastName,
    externalKey = this.externalKey,
    organizationId = this.organizationId,
    dueAmount = this.dueAmount,
    paidAmount = this.paidAmount,
    currency = this.currency,
    referenceNumber = this.referenceNumber,
    status = PaymentMemberStatus.get(this.status),
    id = this.id,
    createdAt = this.createdAt,
    createdBy = this.createdBy,
    updatedAt = this.updatedAt,
    updatedBy = this.updatedBy,
    paymentMethod = paymentMethod,
    markedBy = markedBy,
    iban = iban,
    bic = bic,
)
