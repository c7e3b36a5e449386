package com.renvirix.presentation.base.activity

import androidx.annotation.LayoutRes
import com.renvirix.ui.activities.BaseActivity

/**
 * A screen that only hosts fragments.
 */
abstract class BaseContainerActivity(@LayoutRes layoutId: Int) : BaseActivity(layoutId)
