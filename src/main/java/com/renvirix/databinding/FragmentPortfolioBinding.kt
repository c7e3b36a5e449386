/*
 * Exposes the portfolio screen's back icon, folder name, empty text, item list and activation
 * container. The lookups are property initializers that run once, in declaration order, inside the
 * private constructor, so bind merely wraps the view.
 */
package com.renvirix.databinding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.renvirix.R

/**
 * View binding of fragment_portfolio.
 */
class FragmentPortfolioBinding private constructor(private val rootView: View) : ViewBinding {

    @JvmField val ivBack: ImageView = rootView.findViewById(R.id.iv_back)
    @JvmField val tvFolderName: TextView = rootView.findViewById(R.id.tv_folder_name)
    @JvmField val tvEmpty: TextView = rootView.findViewById(R.id.tv_empty)
    @JvmField val rvItems: RecyclerView = rootView.findViewById(R.id.rv_items)
    /**
     * Typed as plain View, so the container may be of any view class.
     */
    @JvmField val flActivation: View = rootView.findViewById(R.id.fl_activation)

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun bind(view: View) = FragmentPortfolioBinding(view)
    }
}
