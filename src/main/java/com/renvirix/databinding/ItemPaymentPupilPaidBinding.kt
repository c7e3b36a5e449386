/*
 * Wraps a row inflated from item_payment_pupil_paid whose root is one TextView. inflate passes the
 * new view to bind, which keeps it as the root.
 */
package com.renvirix.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.renvirix.R

/**
 * View binding of item_payment_pupil_paid: the row is one text.
 */
class ItemPaymentPupilPaidBinding private constructor(private val rootView: TextView) : ViewBinding {

    override fun getRoot(): TextView = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ItemPaymentPupilPaidBinding =
            bind(inflater.inflate(R.layout.item_payment_pupil_paid, parent, false).also { if (attachToParent) parent?.addView(it) })

        @JvmStatic
        fun bind(view: View) = ItemPaymentPupilPaidBinding(view as TextView)
    }
}
