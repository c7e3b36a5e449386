/*
 * View binding for the payment participant action sheet. There is no inflate, so callers inflate
 * the layout themselves and pass the root to bind. bind looks up the sender name, four action
 * texts, three dividers and the cancel button.
 */
package com.renvirix.databinding

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.renvirix.R

/**
 * View binding of bottom_sheet_payment_participant_action.
 */
class BottomSheetPaymentParticipantActionBinding private constructor(
    private val rootView: View,
    @JvmField val tvPaymentSenderName: TextView,
    @JvmField val tvShowDetails: TextView,
    @JvmField val tvAddPartialAmount: TextView,
    @JvmField val tvMarkAsPaid: TextView,
    @JvmField val tvMarkAsUnpaid: TextView,
    @JvmField val divider: View,
    @JvmField val divider2: View,
    @JvmField val divider3: View,
    @JvmField val btnCancel: Button
) : ViewBinding {

    override fun getRoot(): View = rootView

    companion object {
        /**
         * The arguments are positional: each lookup must sit at its constructor parameter's place.
         * The dividers are typed only as View, so any view class under those ids is accepted.
         */
        @JvmStatic
        fun bind(view: View) = BottomSheetPaymentParticipantActionBinding(
            view,
            view.findViewById(R.id.tv_payment_sender_name),
            view.findViewById(R.id.tv_show_details),
            view.findViewById(R.id.tv_add_partial_amount),
            view.findViewById(R.id.tv_mark_as_paid),
            view.findViewById(R.id.tv_mark_as_unpaid),
            view.findViewById(R.id.divider),
            view.findViewById(R.id.divider2),
            view.findViewById(R.id.divider3),
            view.findViewById(R.id.btn_cancel)
        )
    }
}
