/*
 * Models the rows of a payment message as a closed set of cases: a per-category amount, or a pupil
 * in one of three payment states. Both levels are sealed, so a when over PaymentInfoItem or
 * PaymentPupil can cover every case without an else branch.
 */
package com.renvirix.presentation.model.messages.payment

import java.util.Date

sealed class PaymentInfoItem {
    data class CategoryPayment(
        val category: PaymentCategory,
        val categoryAmount: Int
    ) : PaymentInfoItem()


    sealed class PaymentPupil(
        open val pupilId: String,
        open val pupilName: String,

        ) : PaymentInfoItem() {
        /**
         * Open and partially paid pupils hold identical fields, so only the subtype tells these
         * two states apart.
         */
        data class OpenPaymentPupil(
            override val pupilId: String,
            override val pupilName: String,
            val isMessageCreator: Boolean,
            val paymentReference: String?,
            val paymentCurrencyType: String,
            val toPaidAmount: String,
        ) : PaymentPupil(pupilId, pupilName)

        data class PartiallyPaidPaymentPupil(
            override val pupilId: String,
            override val pupilName: String,
            val isMessageCreator: Boolean,
            val paymentReference: String?,
            val paymentCurrencyType: String,
            val toPaidAmount: String,
        ) : PaymentPupil(pupilId, pupilName)

        /**
         * Paid pupils drop reference, currency and amount; their date and type may be null.
         */
        data class PaidPaymentPupil(
            override val pupilId: String,
            override val pupilName: String,
            val isMessageCreator: Boolean,
            val paymentDate: Date?,
            val paymentType: String?,
        ) : PaymentPupil(pupilId, pupilName)
    }
}
