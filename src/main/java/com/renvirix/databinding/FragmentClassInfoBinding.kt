/*
 * View binding for the class info fragment, reached only through bind on a view that is already
 * inflated.
 */
package com.renvirix.databinding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.renvirix.R

/**
 * View binding of fragment_class_info.
 */
class FragmentClassInfoBinding private constructor(
    private val rootView: View,
    @JvmField val tvTitle: TextView,
    @JvmField val tvNames: TextView,
    @JvmField val ivEmptyState: ImageView
) : ViewBinding {

    override fun getRoot(): View = rootView

    companion object {
        /**
         * The title, the names text and the empty state image are looked up by id, in constructor
         * order.
         */
        @JvmStatic
        fun bind(view: View) = FragmentClassInfoBinding(view, view.findViewById(R.id.tv_title), view.findViewById(R.id.tv_names), view.findViewById(R.id.iv_empty_state))
    }
}
