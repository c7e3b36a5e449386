/*
 * Lists the payment methods of the current school as PaymentMethodItem values, each keeping its
 * active flag. The school id is read once from settings, then the messages repository is queried,
 * and each raw entry is mapped in turn.
 */
package com.renvirix.domain.messages.payment

import com.renvirix.data.source.messages.MessagesRepository
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.PaymentMethodItem
import com.renvirix.domain.model.PaymentWay
import com.renvirix.domain.model.Result
import kotlinx.coroutines.flow.first

class GetOrganizationPaymentMethodUseCase(
    private val settingsRepository: SettingsRepository,
    private val messagesRepository: MessagesRepository
) : BaseUseCase<List<PaymentMethodItem>, GetOrganizationPaymentMethodUseCase.Params>() {

    override suspend fun run(params: Params): Result<List<PaymentMethodItem>> {
        val schoolId = settingsRepository.getCurrentSchoolId().first()
        val data =  messagesRepository.getPaymentMethods(
            schoolId = schoolId
        )

        // The result keeps the repository's order and count, and an empty list gives an empty
        // success. Each raw method value is resolved through PaymentWay.get.
        return Result.Success.Value(data.map {
            PaymentMethodItem(
                paymentMethod = PaymentWay.get(it.paymentMethod),
                isActive = it.isActive
            )
        })
    }

    /**
     * Params has no fields, because the school comes from settings.
     */
    class Params
}
