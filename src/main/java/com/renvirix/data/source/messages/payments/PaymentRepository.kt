package com.renvirix.data.source.messages.payments

import com.renvirix.data.entities.messages.payment.response.PaymentDescriptionResponse
import com.renvirix.data.entities.messages.payment.response.PaymentMemberResponse
import com.renvirix.data.entities.messages.payment.response.PaymentResponse

/**
 * A school's payment requests (each the payment message of the same id) and their members, as the
 * backend holds them; every change is made at the backend.
 */
interface PaymentRepository {

    /** The request; the last one fetched unless [forcePull]. */
    suspend fun getPaymentDetails(schoolId: String, messageId: String, forcePull: Boolean): PaymentResponse

    suspend fun getClassPayments(classId: String): List<PaymentResponse>

    suspend fun getPaymentMembers(schoolId: String, messageId: String): List<PaymentMemberResponse>

    suspend fun getPaymentMember(schoolId: String, messageId: String, externalKey: String): PaymentMemberResponse

    /** The payments booked for a member, oldest first. */
    suspend fun getMemberPayments(schoolId: String, messageId: String, externalKey: String): List<PaymentDescriptionResponse>

    suspend fun closePayment(schoolId: String, messageId: String, isClosed: Boolean)

    /** Reminds the parents of the members not fully paid. */
    suspend fun sendReminder(schoolId: String, messageId: String)

    /** Takes back what a member paid, so the member is open again. */
    suspend fun markAsUnpaid(schoolId: String, messageId: String, externalKey: String)
}

class RealPaymentRepository(private val remote: PaymentRemoteDataSource) : PaymentRepository {

    private val details = mutableMapOf<String, PaymentResponse>()

    override suspend fun getPaymentDetails(schoolId: String, messageId: String, forcePull: Boolean) =
        details[messageId]?.takeIf { !forcePull } ?: remote.service { getPaymentDetails(schoolId, messageId) }.also { details[messageId] = it }

    override suspend fun getClassPayments(classId: String) = remote.service { getClassPayments(classId) }

    override suspend fun getPaymentMembers(schoolId: String, messageId: String) = remote.service { getPaymentMembers(schoolId, messageId) }

    override suspend fun getPaymentMember(schoolId: String, messageId: String, externalKey: String) =
        remote.service { getPaymentMember(schoolId, messageId, externalKey) }

    override suspend fun getMemberPayments(schoolId: String, messageId: String, externalKey: String) =
        remote.service { getMemberPayments(schoolId, messageId, externalKey) }

    override suspend fun closePayment(schoolId: String, messageId: String, isClosed: Boolean) =
        remote.service { closePayment(schoolId, messageId, isClosed) }

    override suspend fun sendReminder(schoolId: String, messageId: String) = remote.service { sendReminder(schoolId, messageId) }

    override suspend fun markAsUnpaid(schoolId: String, messageId: String, externalKey: String) =
        remote.service { markAsUnpaid(schoolId, messageId, externalKey) }
}
