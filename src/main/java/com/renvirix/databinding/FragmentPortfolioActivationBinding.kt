/*
 * Exposes a title, a description, an activate button and a progress view. These fields are
 * class-body properties initialized from rootView in declaration order when the private
 * constructor runs, so bind only needs to pass the view.
 */
package com.renvirix.databinding

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.renvirix.R

/**
 * View binding of fragment_portfolio_activation.
 */
class FragmentPortfolioActivationBinding private constructor(private val rootView: View) : ViewBinding {

    @JvmField val tvTitle: TextView = rootView.findViewById(R.id.tv_title)
    @JvmField val tvDescription: TextView = rootView.findViewById(R.id.tv_description)
    @JvmField val btnActivatePortfolio: Button = rootView.findViewById(R.id.btn_activate_portfolio)
    @JvmField val pbProgress: View = rootView.findViewById(R.id.pb_progress)

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun bind(view: View) = FragmentPortfolioActivationBinding(view)
    }
}
