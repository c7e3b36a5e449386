/*
 * Loads the details of one payment request and turns them into the presentation model. The current
 * school id is read once from settings, then passed with the request id to the payment repository,
 * and its result is mapped with toPaymentDetails.
 */
package com.renvirix.domain.messages.payment

import com.renvirix.data.source.messages.payments.PaymentRepository
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result
import com.renvirix.presentation.model.messages.payment.PaymentDetails
import com.renvirix.presentation.model.messages.payment.toPaymentDetails
import kotlinx.coroutines.flow.first

class GetMessagePaymentDetailsUseCase(
    private val settingsRepository: SettingsRepository,
    private val paymentRepository: PaymentRepository
) : BaseUseCase<PaymentDetails, GetMessagePaymentDetailsUseCase.Params>() {

    override suspend fun run(params: Params): Result<PaymentDetails> {
        // first() suspends until the settings flow emits, then takes only that value, so a later
        // change of school does not affect this call.
        val schoolId = settingsRepository.getCurrentSchoolId().first()
        // forcePull is fixed to true, so every call asks for a fresh pull, and the payment request
        // id is passed as the message id.
        val paymentRequest = paymentRepository.getPaymentDetails(
            schoolId = schoolId,
            messageId = params.paymentRequestId,
            forcePull = true
        )

        return Result.Success.Value(paymentRequest.toPaymentDetails())
    }

    data class Params(
        val paymentRequestId: String
    )
}
