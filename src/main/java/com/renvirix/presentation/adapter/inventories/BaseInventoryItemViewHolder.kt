package com.renvirix.presentation.adapter.inventories

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import butterknife.ButterKnife
import com.renvirix.presentation.model.inventory.InventoryItem

/**
 * A row of the inventory list: binds its views and reports clicks to the listener.
 */
abstract class BaseInventoryItemViewHolder<T : InventoryItem>(
    itemView: View,
    protected val listener: InventoryItemsAdapter.OnItemClickListener
) : RecyclerView.ViewHolder(itemView) {

    init {
        ButterKnife.bind(this, itemView)
    }

    abstract fun onBindViewHolder(item: T)
}
