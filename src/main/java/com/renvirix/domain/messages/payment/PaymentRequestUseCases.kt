/*
 * Covers payment requests: listing a request's members, loading one member with details of its
 * last recorded payment, changing a request's state, and loading the current class's newest
 * request with its members. Each use case resolves the school from settings before calling
 * PaymentRepository, and the check list also reads the current class. Repository entities become
 * presentation models through the toPaymentMember, toPaymentDescriptionItem and toPaymentDetails
 * mappers.
 */
package com.renvirix.domain.messages.payment

import com.renvirix.data.source.messages.payments.PaymentRepository
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result
import com.renvirix.presentation.model.messages.payment.PaymentDetails
import com.renvirix.presentation.model.messages.payment.PaymentMember
import com.renvirix.presentation.model.messages.payment.toPaymentDescriptionItem
import com.renvirix.presentation.model.messages.payment.toPaymentDetails
import com.renvirix.presentation.model.messages.payment.toPaymentMember
import kotlinx.coroutines.flow.first

/** The members of a payment request of the current school. */
class GetPaymentMembersUseCase(
    private val settingsRepository: SettingsRepository,
    private val paymentRepository: PaymentRepository
) : BaseUseCase<List<PaymentMember>, GetPaymentMembersUseCase.Params>() {

    override suspend fun run(params: Params): Result<List<PaymentMember>> {
        val schoolId = settingsRepository.getCurrentSchoolId().first()
        return Result.Success.Value(paymentRepository.getPaymentMembers(schoolId, params.paymentRequestId).map {
            // List rows carry no payment details: the method is empty, and the marker, IBAN and
            // BIC are null. Only GetPaymentMemberUseCase fills them for a single member.
            it.toPaymentMember(paymentMethod = "", markedBy = null, iban = null, bic = null)
        })
    }

    data class Params(val paymentRequestId: String)
}

/** One member, with the method, marker and account of the last payment booked for it. */
class GetPaymentMemberUseCase(
    private val settingsRepository: SettingsRepository,
    private val paymentRepository: PaymentRepository
) : BaseUseCase<PaymentMember, GetPaymentMemberUseCase.Params>() {

    override suspend fun run(params: Params): Result<PaymentMember> {
        val schoolId = settingsRepository.getCurrentSchoolId().first()
        val member = paymentRepository.getPaymentMember(schoolId, params.paymentRequestId, params.externalKey)
        // Every payment of the member is mapped, but only the last one in the repository's order
        // is used. With no payments, last is null, so the method becomes empty and the marker,
        // IBAN and BIC become null.
        val last = paymentRepository.getMemberPayments(schoolId, params.paymentRequestId, params.externalKey)
            .map { it.toPaymentDescriptionItem() }.lastOrNull()
        return Result.Success.Value(
            member.toPaymentMember(
                paymentMethod = last?.paymentMethod.orEmpty(),
                markedBy = last?.payerName,
                iban = last?.payerIban,
                bic = last?.payerBic
            )
        )
    }

    data class Params(val paymentRequestId: String, val externalKey: String)
}

/** Closes or reopens a payment request, or reminds its open members. */
class ChangePaymentRequestUseCase(
    private val settingsRepository: SettingsRepository,
    private val paymentRepository: PaymentRepository
) : BaseUseCase<Nothing?, ChangePaymentRequestUseCase.Params>() {

    override suspend fun run(params: Params): Result<Nothing?> {
        val schoolId = settingsRepository.getCurrentSchoolId().first()
        // The branches are checked in order, so close wins over unpaidMember. For example,
        // Params(id, close = false, unpaidMember = "k") reopens the request and marks nobody
        // unpaid. With neither field set, a reminder is sent.
        when {
            params.close != null -> paymentRepository.closePayment(schoolId, params.paymentRequestId, params.close)
            params.unpaidMember != null -> paymentRepository.markAsUnpaid(schoolId, params.paymentRequestId, params.unpaidMember)
            else -> paymentRepository.sendReminder(schoolId, params.paymentRequestId)
        }
        return Result.Success.Empty
    }

    /** [close] closes (true) or reopens; else [unpaidMember] is marked unpaid; else a reminder goes out. */
    data class Params(val paymentRequestId: String, val close: Boolean? = null, val unpaidMember: String? = null)
}

/** The current class's latest payment request and its members, for the check list. */
class GetClassPaymentCheckListUseCase(
    private val settingsRepository: SettingsRepository,
    private val paymentRepository: PaymentRepository
) : BaseUseCase<Pair<PaymentDetails, List<PaymentMember>>?, Any>() {

    override suspend fun run(params: Any): Result<Pair<PaymentDetails, List<PaymentMember>>?> {
        val classId = settingsRepository.getCurrentClassId().first()
        // The newest request is the one with the greatest createdAt. When the class has no
        // payments, the result is a success holding null, and no school or member lookup happens.
        val latest = paymentRepository.getClassPayments(classId).maxByOrNull { it.createdAt } ?: return Result.Success.Value(null)
        val schoolId = settingsRepository.getCurrentSchoolId().first()
        val members = paymentRepository.getPaymentMembers(schoolId, latest.id)
            .map { it.toPaymentMember(paymentMethod = "", markedBy = null, iban = null, bic = null) }
        // The pair holds the request's details first and its member list second.
        return Result.Success.Value(latest.toPaymentDetails() to members)
    }
}
