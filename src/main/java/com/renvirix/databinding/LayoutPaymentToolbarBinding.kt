/*
 * Binds a layout whose root is a MaterialToolbar, stored as the binding's only field.
 */
package com.renvirix.databinding

import android.view.View
import androidx.viewbinding.ViewBinding
import com.google.android.material.appbar.MaterialToolbar

/**
 * View binding of layout_payment_toolbar.
 */
class LayoutPaymentToolbarBinding private constructor(@JvmField val ncToolbar: MaterialToolbar) : ViewBinding {

    /**
     * The root and ncToolbar are the same object, since bind stores the cast view once.
     */
    override fun getRoot(): View = ncToolbar

    companion object {
        @JvmStatic
        fun bind(view: View) = LayoutPaymentToolbarBinding(view as MaterialToolbar)
    }
}
