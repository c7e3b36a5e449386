/*
 * Fills a holder row of the inventory list from an InventoryItem.Holder: the name text and an info
 * button that reports to the adapter's listener. The @BindView fields must be bound before
 * onBindViewHolder reads them.
 */
package com.renvirix.presentation.adapter.inventories

import android.view.View
import android.widget.TextView
import butterknife.BindView
import com.renvirix.R
import com.renvirix.common.extension.setOnSingleClickListener
import com.renvirix.presentation.model.inventory.InventoryItem

/**
 * A holder organisation: its name and a button for its information.
 */
class HolderInventoryItemViewHolder(
    itemView: View,
    listener: InventoryItemsAdapter.OnItemClickListener
) : BaseInventoryItemViewHolder<InventoryItem.Holder>(itemView, listener) {

    @BindView(R.id.tv_name)
    lateinit var tvName: TextView

    @BindView(R.id.btn_info)
    lateinit var btnInfo: View

    override fun onBindViewHolder(item: InventoryItem.Holder) {
        tvName.text = item.name
        // The lambda captures the item bound now and passes its isFoxAdmin flag along. The
        // whole-row tap is wired separately by the adapter, so this button reports
        // onHolderInfoClicked rather than onItemClicked.
        btnInfo.setOnSingleClickListener { listener.onHolderInfoClicked(item, item.isFoxAdmin) }
    }
}
