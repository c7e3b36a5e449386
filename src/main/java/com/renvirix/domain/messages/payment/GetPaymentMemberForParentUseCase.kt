/*
 * Fetches one pupil's payment entry on a payment request, as a parent sees it, for the current
 * school. The school id is read once from settings, then the repository's flow is read until its
 * first emission. That item is mapped to a PaymentMember with the method, marker and bank fields
 * left empty.
 */
package com.renvirix.domain.messages.payment

import com.renvirix.data.source.messages.MessagesRepository
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result
import com.renvirix.presentation.model.messages.payment.PaymentMember
import com.renvirix.presentation.model.messages.payment.toPaymentMember
import kotlinx.coroutines.flow.first

class GetPaymentMemberForParentUseCase(
    private val settingsRepository: SettingsRepository,
    private val messagesRepository: MessagesRepository
) : BaseUseCase<PaymentMember, GetPaymentMemberForParentUseCase.Params>() {

    override suspend fun run(params: Params): Result<PaymentMember> {
        val schoolId = settingsRepository.getCurrentSchoolId().first()
        // forcePull follows withSync, so a fresh pull happens only when the caller asks for it.
        // The trailing first() reads a single emission and then stops collecting.
        val data = messagesRepository.getPaymentMemberForParent(
            schoolId = schoolId,
            messageId = params.paymentRequestId,
            pupilId = params.pupilId,
            forcePull = params.withSync
        ).first()

        // A parent's view needs no method, marker or account of the payments booked.
        return Result.Success.Value(
            data.toPaymentMember(
                paymentMethod = "",
                markedBy = null,
                iban = null,
                bic = null
            )
        )
    }

    /**
     * withSync defaults to false, so callers that leave it out get no forced pull.
     */
    data class Params(
        val paymentRequestId: String,
        val pupilId: String,
        val withSync: Boolean = false
    )
}
