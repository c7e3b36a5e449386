/*
 * Binds the payment details screen: a toolbar bound through LayoutPaymentToolbarBinding, status
 * and amount texts, three member lists, a progress bar, tabs and a banner view. The companion bind
 * looks up every child once and passes them, in constructor order, to the private constructor.
 */
package com.renvirix.databinding

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.google.android.material.tabs.TabLayout
import com.renvirix.R

/**
 * View binding of fragment_payment_details.
 */
class FragmentPaymentDetailsBinding private constructor(
    private val rootView: View,
    @JvmField val toolbar: LayoutPaymentToolbarBinding,
    @JvmField val tvClosedPayment: TextView,
    @JvmField val tvPaymentReason: TextView,
    @JvmField val tvAmountPerPupilType: TextView,
    @JvmField val tvPaymentReceived: TextView,
    @JvmField val rvOpenMembers: RecyclerView,
    @JvmField val rvPartiallyMembers: RecyclerView,
    @JvmField val rvPaidMembers: RecyclerView,
    @JvmField val progressBar: ProgressBar,
    @JvmField val tlTabs: TabLayout,
    @JvmField val llChangePaymentStatusBanner: View
) : ViewBinding {

    override fun getRoot(): View = rootView

    companion object {
        /**
         * The toolbar view is handed to LayoutPaymentToolbarBinding.bind rather than exposed as a
         * widget, so callers reach its children through that nested binding. The three member
         * lists share a type, so their argument order alone decides which list each field holds.
         */
        @JvmStatic
        fun bind(view: View) = FragmentPaymentDetailsBinding(
            view,
            LayoutPaymentToolbarBinding.bind(view.findViewById(R.id.toolbar)),
            view.findViewById(R.id.tv_closed_payment),
            view.findViewById(R.id.tv_payment_reason),
            view.findViewById(R.id.tv_amount_per_pupil_type),
            view.findViewById(R.id.tv_payment_received),
            view.findViewById(R.id.rv_open_members),
            view.findViewById(R.id.rv_partially_members),
            view.findViewById(R.id.rv_paid_members),
            view.findViewById(R.id.progress_bar),
            view.findViewById(R.id.tl_tabs),
            view.findViewById(R.id.ll_change_payment_status_banner)
        )
    }
}
