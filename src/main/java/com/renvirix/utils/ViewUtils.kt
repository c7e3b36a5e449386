package com.renvirix.utils

import android.view.View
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
}
