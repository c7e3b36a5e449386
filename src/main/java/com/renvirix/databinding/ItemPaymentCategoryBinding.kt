/*
 * Wraps a row whose root is one TextView. inflate hands the new view to bind, and getRoot returns
 * that same text view.
 */
package com.renvirix.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.renvirix.R

/**
 * View binding of item_payment_category: the row is one text.
 */
class ItemPaymentCategoryBinding private constructor(private val rootView: TextView) : ViewBinding {

    override fun getRoot(): TextView = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ItemPaymentCategoryBinding =
            bind(inflater.inflate(R.layout.item_payment_category, parent, false).also { if (attachToParent) parent?.addView(it) })

        @JvmStatic
        fun bind(view: View) = ItemPaymentCategoryBinding(view as TextView)
    }
}
