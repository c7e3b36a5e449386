/*
 * Base for fragments that inflate their layout from getLayoutId, bind their @BindView fields with
 * ButterKnife and show their view model's base actions. onViewCreated runs these steps in order
 * and only then calls init(). Subclasses can therefore use bound views and a wired view model
 * inside init.
 */
package com.renvirix.presentation.base.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import butterknife.ButterKnife
import com.renvirix.presentation.base.viewmodel.BaseViewModel
import com.renvirix.presentation.base.viewmodel.observeBaseActions

/**
 * A fragment with a view model and bound views; init() runs once its view exists.
 */
abstract class BaseNewFragment<VM : BaseViewModel> : BaseFragment() {

    abstract fun getViewModel(): VM

    abstract fun getLayoutId(): Int

    open fun init() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ButterKnife.bind(this, view)
        // Observing with viewLifecycleOwner ties the observers to this view, so they stop when it
        // is destroyed. The context lambda is only evaluated when a dialog or notice is shown.
        getViewModel().observeBaseActions(viewLifecycleOwner) { requireContext() }
        init()
    }
}
