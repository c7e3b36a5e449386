package com.renvirix.utils

import android.view.View
import com.google.android.material.appbar.AppBarLayout
import com.renvirix.common.extension.gone
import com.renvirix.common.extension.visible

object ViewUtils {

    /**
     * Fades the banner in, keeps it a few seconds, then fades it out.
     */
    fun showFadeAnimationBanner(banner: View) {
        banner.animate().cancel()
        banner.alpha = 0f
        banner.visible()
        banner.animate().alpha(1f).setDuration(300).withEndAction {
            banner.animate().alpha(0f).setStartDelay(3000).setDuration(300).withEndAction { banner.gone() }
        }
    }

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
