/*
 * Draws in onDrawOver, so the line lies on top of the rows, spanning the list between its side
 * paddings below each visible child except the last visible one.
 */
package com.renvirix.ui.dividers

import android.graphics.Canvas
import android.graphics.drawable.Drawable
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws the drawable as a line below each row but the last.
 */
class SimpleDividerItemDecoration(private val drawable: Drawable) : RecyclerView.ItemDecoration() {

    override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount - 1) {
            val child = parent.getChildAt(i)
            val top = child.bottom + (child.layoutParams as RecyclerView.LayoutParams).bottomMargin
            // A drawable with no intrinsic height, 0 or -1, is still drawn 1 px high.
            drawable.setBounds(parent.paddingLeft, top, parent.width - parent.paddingRight, top + drawable.intrinsicHeight.coerceAtLeast(1))
            drawable.draw(canvas)
        }
    }
}
