/*
 * Binds the payment sender info screen: a toolbar bound through LayoutPaymentToolbarBinding, a
 * progress bar, and a title and status. It also holds text fields for the amount, date, payment
 * method, marker, reference and bank codes, plus four container views. The companion bind looks
 * each up once and passes them to the private constructor.
 */
package com.renvirix.databinding

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.renvirix.R

/**
 * View binding of fragment_payment_sender_info.
 */
class FragmentPaymentSenderInfoBinding private constructor(
    private val rootView: View,
    @JvmField val toolbar: LayoutPaymentToolbarBinding,
    @JvmField val progressBar: ProgressBar,
    @JvmField val tvTitle: TextView,
    @JvmField val tvStatus: TextView,
    @JvmField val tvAmountToBePaid: TextView,
    @JvmField val tvAmount: TextView,
    @JvmField val tvDate: TextView,
    @JvmField val tvPaymentMethod: TextView,
    @JvmField val tvMarkedBy: TextView,
    @JvmField val tvPaymentReference: TextView,
    @JvmField val tvIban: TextView,
    @JvmField val tvBic: TextView,
    @JvmField val clField1: View,
    @JvmField val clField6: View,
    @JvmField val clField7: View,
    @JvmField val clField8: View
) : ViewBinding {

    override fun getRoot(): View = rootView

    companion object {
        /**
         * Every argument is positional. The ten TextViews and the four plain View containers share
         * types, so a reordering here would compile and bind the wrong ids to fields. The
         * containers are typed as View, so any view class fits.
         */
        @JvmStatic
        fun bind(view: View) = FragmentPaymentSenderInfoBinding(
            view,
            LayoutPaymentToolbarBinding.bind(view.findViewById(R.id.toolbar)),
            view.findViewById(R.id.progress_bar),
            view.findViewById(R.id.tv_title),
            view.findViewById(R.id.tv_status),
            view.findViewById(R.id.tv_amount_to_be_paid),
            view.findViewById(R.id.tv_amount),
            view.findViewById(R.id.tv_date),
            view.findViewById(R.id.tv_payment_method),
            view.findViewById(R.id.tv_marked_by),
            view.findViewById(R.id.tv_payment_reference),
            view.findViewById(R.id.tv_iban),
            view.findViewById(R.id.tv_bic),
            view.findViewById(R.id.cl_field1),
            view.findViewById(R.id.cl_field6),
            view.findViewById(R.id.cl_field7),
            view.findViewById(R.id.cl_field8)
        )
    }
}
