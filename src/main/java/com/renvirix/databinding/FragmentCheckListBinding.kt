/*
 * View binding for the check list fragment, reached only through bind on a view that is already
 * inflated, for example a fragment's root.
 */
package com.renvirix.databinding

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.renvirix.R

/**
 * View binding of fragment_check_list.
 */
class FragmentCheckListBinding private constructor(
    private val rootView: View,
    @JvmField val tvPaymentReason: TextView,
    @JvmField val rvCheckList: RecyclerView
) : ViewBinding {

    override fun getRoot(): View = rootView

    companion object {
        /**
         * The payment reason text and the list are looked up by id, in constructor order.
         */
        @JvmStatic
        fun bind(view: View) = FragmentCheckListBinding(view, view.findViewById(R.id.tv_payment_reason), view.findViewById(R.id.rv_check_list))
    }
}
