/*
 * Passes a changed paid amount for one pupil on one payment request to the messages repository,
 * then reports success without a value.
 */
package com.renvirix.domain.messages.payment

import com.renvirix.data.source.messages.MessagesRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result

class ChangePaymentPaidAmountUseCase(
    private val messagesRepository: MessagesRepository
) : BaseUseCase<Nothing?, ChangePaymentPaidAmountUseCase.Params>() {

    override suspend fun run(params: Params): Result<Nothing?> {
        messagesRepository.changePaymentPaidAmount(
            paymentRequestId = params.paymentRequestId,
            pupilId = params.pupilId,
            amount = params.amount,
            currency = params.currency
        )
        // This line is reached only after the repository call returns, so an exception from that
        // call skips it.
        return Result.Success.Empty
    }

    /**
     * The amount is a Float with a separate currency string, and neither is checked or converted
     * here.
     */
    data class Params(
        val paymentRequestId: String,
        val pupilId: String,
        val amount: Float,
        val currency: String
    )
}
