package com.renvirix.presentation.base.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import butterknife.ButterKnife
import com.renvirix.presentation.base.viewmodel.BaseViewModel
import com.renvirix.presentation.base.viewmodel.observeBaseActions
import com.renvirix.tracking.TrackingClient
import org.koin.android.ext.android.inject

/**
 * A fragment with a view model and bound views; init() runs once its view exists.
 */
abstract class BaseNewFragment<VM : BaseViewModel> : Fragment() {

    val trackingClient: TrackingClient by inject()

    abstract fun getViewModel(): VM

    abstract fun getLayoutId(): Int

    open fun init() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ButterKnife.bind(this, view)
        getViewModel().observeBaseActions(viewLifecycleOwner) { requireContext() }
        init()
    }

    override fun onStart() {
        super.onStart()
        registerSubscriber(this)
    }

    override fun onStop() {
        unregisterSubscriber(this)
        super.onStop()
    }
}
