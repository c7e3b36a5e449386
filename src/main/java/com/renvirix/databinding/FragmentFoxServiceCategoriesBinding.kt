/*
 * Exposes the root view and the LinearLayout with id ll_categories. The companion bind does that
 * single lookup and passes both to the private constructor.
 */
package com.renvirix.databinding

import android.view.View
import android.widget.LinearLayout
import androidx.viewbinding.ViewBinding
import com.renvirix.R

/**
 * View binding of fragment_fox_service_categories.
 */
class FragmentFoxServiceCategoriesBinding private constructor(
    private val rootView: View,
    @JvmField val llCategories: LinearLayout
) : ViewBinding {

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun bind(view: View) = FragmentFoxServiceCategoriesBinding(view, view.findViewById(R.id.ll_categories))
    }
}
