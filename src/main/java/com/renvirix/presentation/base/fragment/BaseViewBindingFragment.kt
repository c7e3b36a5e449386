package com.renvirix.presentation.base.fragment

import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import androidx.viewbinding.ViewBinding
import com.renvirix.presentation.base.viewmodel.BaseViewModel
import com.renvirix.presentation.base.viewmodel.observeBaseActions

/**
 * A fragment with a view model and a view binding; init() runs once its view exists. A pop action
 * of the view model closes it.
 */
abstract class BaseViewBindingFragment<VM : BaseViewModel, VB : ViewBinding>(@LayoutRes layoutRes: Int = 0) : BaseFragment(layoutRes) {

    abstract val viewModel: VM

    abstract val viewBinding: VB

    open fun init() {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.observeBaseActions(viewLifecycleOwner) { requireContext() }
        viewModel.popAction.observe(viewLifecycleOwner) {
            if (!parentFragmentManager.popBackStackImmediate()) requireActivity().finish()
        }
        init()
    }
}
