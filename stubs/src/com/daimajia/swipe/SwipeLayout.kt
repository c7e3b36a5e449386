/*
 * Stand-in for com.daimajia.swipe.SwipeLayout, which no registry serves: a FrameLayout whose
 * surface (its last child) slides sideways to uncover the views added with addDrag, with the
 * members the app calls.
 */
package com.daimajia.swipe

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import kotlin.math.abs

class SwipeLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    /**
     * Only two edges here, where the library's DragEdge also has Top and Bottom.
     */
    enum class DragEdge { Left, Right }

    private val dragViews = mutableMapOf<DragEdge, View>()
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var dragging = false

    private val surface: View? get() = if (childCount > 0) getChildAt(childCount - 1) else null

    fun addDrag(edge: DragEdge, child: View) {
        dragViews[edge] = child
    }

    fun open(edge: DragEdge) {
        val width = dragViews[edge]?.width ?: return
        // Snaps the surface to the open position at once, unlike the library, whose open and close
        // animate the surface by default.
        surface?.translationX = if (edge == DragEdge.Left) width.toFloat() else -width.toFloat()
    }

    fun close() {
        surface?.translationX = 0f
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> { downX = ev.x; dragging = false }
            MotionEvent.ACTION_MOVE -> dragging = abs(ev.x - downX) > touchSlop
        }
        return dragging
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val dx = event.x - downX
        when (event.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                val limit = (if (dx > 0) dragViews[DragEdge.Left] else dragViews[DragEdge.Right])?.width ?: 0
                surface?.translationX = dx.coerceIn(-limit.toFloat(), limit.toFloat())
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val edge = if (dx > 0) DragEdge.Left else DragEdge.Right
                val width = dragViews[edge]?.width ?: 0
                if (width > 0 && abs(dx) > width / 2f) open(edge) else close()
                dragging = false
            }
        }
        return true
    }
}
