/*
 * A controller queues hints and hands them one by one to a window manager set by subscribe, while
 * unsubscribe drops the manager and any posted showNext. Each shown hint carries a callback that
 * shows the next one once it is tapped away, and the window manager counts as showing while its
 * container holds any child.
 */
package com.renvirix.ui.views.hint

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * Shows the one-time hints one at a time: the lowest order first, the next when it is tapped.
 */
class HintController {

    private class Hint(val order: Int, val viewClass: Class<out View>, val anchor: View?)

    private val pending = mutableListOf<Hint>()
    private val handler = Handler(Looper.getMainLooper())
    private var windowManager: HintWindowManager? = null

    fun subscribe(windowManager: HintWindowManager) {
        this.windowManager = windowManager
    }

    fun unsubscribe() {
        windowManager = null
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Queues a hint; hints queued together show in their order.
     */
    fun addHintView(order: Int, viewClass: Class<out View>, anchor: View?) {
        pending += Hint(order, viewClass, anchor)
        // Posting lets hints added during the same main-thread pass all join the queue before the
        // lowest order is chosen.
        handler.post(::showNext)
    }

    private fun showNext() {
        val manager = windowManager?.takeUnless { it.isShowing } ?: return
        val hint = pending.minByOrNull { it.order } ?: return
        pending -= hint
        manager.show(hint.viewClass, hint.anchor) { showNext() }
    }
}

/**
 * Lays a hint over the screen, next to its anchor, until it is tapped.
 */
class HintWindowManager(private val activity: Activity, private val container: FrameLayout) {

    val isShowing: Boolean get() = container.childCount > 0

    fun show(viewClass: Class<out View>, anchor: View?, onClosed: () -> Unit) {
        // The view class needs a public constructor taking only a Context, as the HintView
        // subclasses have.
        val view = viewClass.getConstructor(Context::class.java).newInstance(activity)
        val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val anchorTop = anchor?.let { IntArray(2).also(it::getLocationInWindow)[1] - IntArray(2).also(container::getLocationInWindow)[1] }
        // With a container 1000 px high, an anchor top at 300 puts the hint just below the anchor,
        // while at 700 the bottom margin becomes 300 so the hint ends at the anchor's top. Without
        // an anchor the margin is 0.
        if (anchor != null && anchorTop != null && anchorTop < container.height / 2) {
            params.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
            params.topMargin = anchorTop + anchor.height
        } else {
            params.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            params.bottomMargin = container.height - (anchorTop ?: container.height)
        }
        view.setOnClickListener {
            container.removeView(view)
            onClosed()
        }
        container.addView(view, params)
    }
}
