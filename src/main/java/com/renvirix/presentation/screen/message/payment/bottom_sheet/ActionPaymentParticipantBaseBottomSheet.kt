/*
 * Shows a bottom sheet of actions for one payment participant: the sender's name plus a set of
 * rows chosen by the sender's type, each row running a caller-supplied callback and then closing
 * the sheet. newInstance puts the name, type and a flag in the arguments bundle, which survives
 * recreation, and the four callbacks in plain fields, which do not. init then either dismisses or
 * builds the rows, so the sheet must come from newInstance to offer any action.
 */
package com.renvirix.presentation.screen.message.payment.bottom_sheet

import androidx.core.os.bundleOf
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.renvirix.R
import com.renvirix.common.extension.setOnSingleClickListener
import com.renvirix.common.extension.visible
import com.renvirix.databinding.BottomSheetPaymentParticipantActionBinding
import com.renvirix.presentation.base.dialog.BaseViewBindingBottomSheetDialog

class ActionPaymentParticipantBaseBottomSheet :
    BaseViewBindingBottomSheetDialog<BottomSheetPaymentParticipantActionBinding>(R.layout.bottom_sheet_payment_participant_action) {

    override val viewBinding by viewBinding<BottomSheetPaymentParticipantActionBinding>(CreateMethod.BIND)

    /**
     * Read once on first use; a missing bundle or key yields an empty string here and false for
     * the flag.
     */
    private val senderName by lazy { arguments?.getString(SENDER_NAME) ?: "" }
    private val senderType by lazy { arguments?.getString(SENDER_TYPE) ?: "" }
    private val fromSenderInfoScreen by lazy { arguments?.getBoolean(FROM_SENDER_INFO_SCREEN) ?: false }

    /**
     * Set only by newInstance and kept outside the bundle, so all four are null after the system
     * recreates the sheet; init checks only this one.
     */
    private var onShowDetails: (() -> Unit)? = null
    private var onEditPartial: (() -> Unit)? = null
    private var onMarkAsPaid: (() -> Unit)? = null
    private var onMarkAsUnpaid: (() -> Unit)? = null


    override fun init() {
        super.init()
        // Recreated by the system (rotation, process restore), the sheet has lost its callbacks:
        // it closes, so that no action is offered that would do nothing.
        if (onShowDetails == null) return dismiss()
        initViews()
    }

    private fun initViews() = with(viewBinding) {
        tvPaymentSenderName.text = senderName
        val senderType = PaymentSenderType.get(senderType)
        // Any type other than these three makes no row visible here, leaving only what the layout
        // itself shows. Example: PARTIALLY_PAID_SENDER opened from the sender info screen shows
        // add partial amount, mark as paid and mark as unpaid, but not show details.
        when(senderType){
            PaymentSenderType.OPEN_SENDER -> {
                tvAddPartialAmount.visible()
                divider2.visible()
                tvMarkAsPaid.visible()
                divider3.visible()
            }
            PaymentSenderType.PARTIALLY_PAID_SENDER -> {
                // The details row is left out when the sheet was opened from the sender info
                // screen.
                if(!fromSenderInfoScreen) {
                    tvShowDetails.visible()
                    divider.visible()
                }
                tvAddPartialAmount.visible()
                divider2.visible()
                tvMarkAsPaid.visible()
                divider3.visible()
                tvMarkAsUnpaid.visible()
            }
            PaymentSenderType.PAID_SENDER -> {
                if(!fromSenderInfoScreen) {
                    tvShowDetails.visible()
                    divider.visible()
                }
                tvMarkAsUnpaid.visible()
            }
            else -> {}
        }

        // Each action row runs its callback first and then closes the sheet; a null callback just
        // closes it.
        tvShowDetails.setOnClickListener {
            onShowDetails?.invoke()
            dismiss()
        }

        tvAddPartialAmount.setOnClickListener {
            onEditPartial?.invoke()
            dismiss()
        }

        tvMarkAsPaid.setOnClickListener {
            onMarkAsPaid?.invoke()
            dismiss()
        }

        tvMarkAsUnpaid.setOnClickListener {
            onMarkAsUnpaid?.invoke()
            dismiss()
        }

        btnCancel.setOnSingleClickListener{
            dismiss()
        }
    }

    companion object {
        const val TAG = "ActionPaymentParticipantBaseBottomSheet"
        private const val SENDER_NAME = "SENDER_NAME"
        private const val SENDER_TYPE = "SENDER_TYPE"
        private const val FROM_SENDER_INFO_SCREEN = "FROM_SENDER_INFO_SCREEN"
        fun newInstance(
            senderName: String,
            senderType: String,
            fromSenderInfoScreen: Boolean,
            onShowDetails: () -> Unit,
            onEditPartial: () -> Unit,
            onMarkAsPaid: () -> Unit,
            onMarkAsUnpaid: () -> Unit
        ) = ActionPaymentParticipantBaseBottomSheet().apply {
            arguments = bundleOf(
                SENDER_NAME to senderName,
                SENDER_TYPE to senderType,
                FROM_SENDER_INFO_SCREEN to fromSenderInfoScreen
            )
            this.onShowDetails = onShowDetails
            this.onEditPartial = onEditPartial
            this.onMarkAsPaid = onMarkAsPaid
            this.onMarkAsUnpaid = onMarkAsUnpaid
        }
    }
}
