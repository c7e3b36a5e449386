/*
 * Shows why a class has no portfolio yet and, where allowed, a button to activate it. The view
 * model is built from the user info and status passed as arguments, and it drives the texts, the
 * button's visibility and the progress bar. On every onResume the view model checks the status
 * again. When its statusChanged flow emits, the enclosing PortfolioFragment, if that is the
 * parent, is told to refresh.
 */
package com.renvirix.presentation.screen.portfolio.activation

import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.renvirix.R
import com.renvirix.common.extension.FlowObserverImpl
import com.renvirix.common.extension.setOnSingleClickListener
import com.renvirix.data.entities.PortfolioStatusClass
import com.renvirix.data.entities.PortfolioUserInfo
import com.renvirix.databinding.FragmentPortfolioActivationBinding
import com.renvirix.presentation.base.fragment.BaseViewBindingFragment
import com.renvirix.presentation.screen.portfolio.PortfolioFragment
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

/**
 * A class without a portfolio: why, by region and role, and for its admin the activation. The
 * status is checked again whenever the screen shows; once the portfolio is there it shows.
 */
class PortfolioActivationFragment :
    BaseViewBindingFragment<PortfolioActivationViewModel, FragmentPortfolioActivationBinding>(R.layout.fragment_portfolio_activation) {

    override val viewBinding: FragmentPortfolioActivationBinding by viewBinding(CreateMethod.BIND)
    override val viewModel: PortfolioActivationViewModel by viewModel {
        // Both parcelables are read on first access of viewModel. requireArguments throws if the
        // fragment was not created through newInstance, and a missing key gives null for that
        // parameter.
        parametersOf(requireArguments().getParcelable<PortfolioUserInfo>(USER_INFO), requireArguments().getParcelable<PortfolioStatusClass>(STATUS))
    }

    override fun init() {
        super.init()
        with(viewBinding) {
            btnActivatePortfolio.setOnSingleClickListener { viewModel.onActivatePortfolio() }
            // Each textSettings value is a pair, destructured into title and description. The
            // observers are bound to viewLifecycleOwner, so they stop when the view is destroyed.
            FlowObserverImpl(viewLifecycleOwner, viewModel.textSettings) { (title, description) ->
                tvTitle.setText(title)
                tvDescription.setText(description)
            }
            // The button is shown or hidden only by this flow, and its click goes straight to the
            // view model.
            FlowObserverImpl(viewLifecycleOwner, viewModel.buttonActivatePortfolioVisibility) { btnActivatePortfolio.isVisible = it }
            viewModel.showProgress.observe(viewLifecycleOwner) { pbProgress.isVisible = it }
        }
        // This sits outside the binding scope because it touches only the parent. With a parent of
        // any other type the safe cast gives null and nothing happens.
        FlowObserverImpl(viewLifecycleOwner, viewModel.statusChanged) { (parentFragment as? PortfolioFragment)?.viewModel?.onRefresh() }
    }

    override fun onResume() {
        super.onResume()
        // The status is checked on every resume, so a change made while the screen was hidden is
        // picked up on return.
        viewModel.onRefreshStatus()
    }

    companion object {
        private const val USER_INFO = "USER_INFO"
        private const val STATUS = "STATUS"

        fun newInstance(userInfo: PortfolioUserInfo, status: PortfolioStatusClass) =
            PortfolioActivationFragment().apply { arguments = bundleOf(USER_INFO to userInfo, STATUS to status) }
    }
}
