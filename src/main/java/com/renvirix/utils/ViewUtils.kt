package com.renvirix.utils

import android.view.View
import com.google.android.material.appbar.AppBarLayout

object ViewUtils {

    /**
     * The header and banner of an app bar stay in place while the list below scrolls.
     */
    fun turnOffViewScrolling(header: View, appBarBanner: View) = setScrollFlags(0, header, appBarBanner)

    /**
     * The header and banner of an app bar scroll away with the list and come back on scrolling up.
     */
    fun turnOnViewScrolling(header: View, appBarBanner: View) = setScrollFlags(
        AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS,
        header,
        appBarBanner
    )

    private fun setScrollFlags(flags: Int, vararg views: View) = views.forEach { view ->
        (view.layoutParams as? AppBarLayout.LayoutParams)?.let {
            it.scrollFlags = flags
            view.layoutParams = it
        }
    }
}
