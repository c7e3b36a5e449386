/*
 * Paints a one-pixel rectangle along the bottom edge of each visible child, inside the row's own
 * bounds because no offsets are reserved; onDraw runs before the children are drawn, so row
 * content can cover the line.
 */
package com.renvirix.ui.dividers

import android.graphics.Canvas
import android.graphics.Paint
import androidx.recyclerview.widget.RecyclerView

/**
 * A thin line of the given colour under each row.
 */
class InventoryDividerItemDecoration(color: Int) : RecyclerView.ItemDecoration() {

    private val paint = Paint().apply { this.color = color }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (index in 0 until parent.childCount) {
            val child = parent.getChildAt(index)
            canvas.drawRect(child.left.toFloat(), child.bottom - 1f, child.right.toFloat(), child.bottom.toFloat(), paint)
        }
    }
}
