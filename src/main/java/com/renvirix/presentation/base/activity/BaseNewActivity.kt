package com.renvirix.presentation.base.activity

import android.os.Bundle
import butterknife.ButterKnife
import com.renvirix.presentation.base.viewmodel.BaseViewModel
import com.renvirix.presentation.base.viewmodel.observeBaseActions
import com.renvirix.ui.activities.BaseActivity

/**
 * A screen with a view model: sets its layout, binds its views and shows its view model's dialogs.
 */
abstract class BaseNewActivity<VM : BaseViewModel> : BaseActivity() {

    abstract val viewModel: VM

    abstract fun getLayoutId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        ButterKnife.bind(this)
        viewModel.observeBaseActions(this) { this }
    }
}
