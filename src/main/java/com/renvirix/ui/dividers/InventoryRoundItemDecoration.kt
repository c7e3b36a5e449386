/*
 * Adds the inventory group spacing above a row whose adapter view type equals the school or holder
 * layout id, so view types are compared against layout resource ids.
 */
package com.renvirix.ui.dividers

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.renvirix.R

/**
 * Sets each school or holder organisation apart from the group above it.
 */
class InventoryRoundItemDecoration : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // Position 0, and -1 for a row with no position, give null, so no space is added above
        // them.
        val viewType = if (position > 0) parent.adapter?.getItemViewType(position) else null
        if (viewType == R.layout.item_inventory_school || viewType == R.layout.item_inventory_holder) {
            outRect.top = view.resources.getDimensionPixelSize(R.dimen.inventory_group_spacing)
        }
    }
}
