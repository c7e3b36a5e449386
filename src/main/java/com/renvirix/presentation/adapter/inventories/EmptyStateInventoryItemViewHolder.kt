package com.renvirix.presentation.adapter.inventories

import android.view.View
import com.renvirix.presentation.model.inventory.InventoryItem

/**
 * The row of a school without classes; its layout holds the text.
 */
class EmptyStateInventoryItemViewHolder(
    itemView: View,
    listener: InventoryItemsAdapter.OnItemClickListener
) : BaseInventoryItemViewHolder<InventoryItem.EmptyState>(itemView, listener) {

    override fun onBindViewHolder(item: InventoryItem.EmptyState) = Unit
}
