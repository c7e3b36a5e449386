/*
 * Reserves heightPx below every row except the adapter's last in getItemOffsets, then onDraw
 * paints a rectangle of that height into the reserved gap under each visible child, with the same
 * exception.
 */
package com.renvirix.ui.dividers

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.annotation.ColorInt
import androidx.recyclerview.widget.RecyclerView

/**
 * A line of the given colour and height under each row but the last.
 */
class ExtendedDividerItemDecoration(@ColorInt color: Int, private val heightPx: Float) : RecyclerView.ItemDecoration() {

    private val paint = Paint().apply { this.color = color }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Truncates the height, so 2.6 px reserves 2 px while onDraw paints 2.6 px.
        if (parent.getChildAdapterPosition(view) < state.itemCount - 1) outRect.bottom = heightPx.toInt()
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            // Compares adapter positions, not child indexes, so only the adapter's last item skips
            // the line.
            if (parent.getChildAdapterPosition(child) == state.itemCount - 1) continue
            val top = child.bottom.toFloat()
            c.drawRect(child.left.toFloat(), top, child.right.toFloat(), top + heightPx, paint)
        }
    }
}
