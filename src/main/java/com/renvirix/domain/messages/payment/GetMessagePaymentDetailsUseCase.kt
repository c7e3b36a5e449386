package com.renvirix.domain.messages.payment

import android.util.Log
import com.renvirix.data.source.messages.payments.PaymentRepository
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result
import kotlinx.coroutines.flow.first

class GetMessagePaymentDetailsUseCase(
    private val settingsRepository: SettingsRepository,
    private val paymentRepository: PaymentRepository
) : BaseUseCase<Nothing?, GetMessagePaymentDetailsUseCase.Params>() {

    override suspend fun run(params: Params): Result<Nothing?> {
        // Takes only the school id current at call time; later emissions of the flow are not
        // observed by this run.
        val schoolId = settingsRepository.getCurrentSchoolId().first()
        // forcePull is always true here, and the payment request id is passed as the message id.
        val paymentRequest = paymentRepository.getPaymentDetails(
            schoolId = schoolId,
            messageId = params.paymentRequestId,
            forcePull = true
        )

        Log.println(Log.ERROR, "AAAAAAAAAAAAAAAAAAAAAAAAa", paymentRequest.toString())

        // The fetched details are not part of the result.
        return Result.Success.Empty
    }

    data class Params(
        val paymentRequestId: String
    )
}
