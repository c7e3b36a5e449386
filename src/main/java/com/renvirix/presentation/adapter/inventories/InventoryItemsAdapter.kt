/*
 * Shows a mixed inventory list of schools, holders, classes, pupils and an empty-state row, each
 * kind with its own layout and view holder. getItemViewType returns the layout resource id for the
 * item's kind. onCreateViewHolder inflates that id and picks the matching holder, and
 * onBindViewHolder wires the whole-row tap before the holder fills its views. Every holder gets
 * the same OnItemClickListener, which receives both row taps and the holders' own button taps.
 * Submitted lists are diffed by item kind plus id.
 */
package com.renvirix.presentation.adapter.inventories

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.renvirix.R
import com.renvirix.common.extension.setOnSingleClickListener
import com.renvirix.presentation.model.inventory.InventoryItem

/**
 * The inventory list: a row layout per kind of item (the view type is the layout); a tap on a row
 * is reported as onItemClicked.
 */
class InventoryItemsAdapter(private val listener: OnItemClickListener) :
    ListAdapter<InventoryItem, BaseInventoryItemViewHolder<*>>(Diff) {

    /**
     * The adapter itself calls only onItemClicked. The row holders call the others from their
     * buttons, as the holder row does with onHolderInfoClicked.
     */
    interface OnItemClickListener {
        fun onItemClicked(inventoryItem: InventoryItem)
        fun onAddClicked(inventoryItem: InventoryItem)
        fun onAdminClicked(inventoryItem: InventoryItem)
        fun onSchoolInfoClicked(inventoryItem: InventoryItem, isFoxAdmin: Boolean)
        fun onHolderInfoClicked(inventoryItem: InventoryItem, isFoxAdmin: Boolean)
        fun onCalendarClicked(inventoryItem: InventoryItem.School)
        fun onArchiveIconClicked()
    }

    /**
     * The when has no else, so it compiles only while it covers every InventoryItem kind. A new
     * kind needs a layout here first.
     */
    override fun getItemViewType(position: Int) = when (getItem(position)) {
        is InventoryItem.School -> R.layout.item_inventory_school
        is InventoryItem.Holder -> R.layout.item_inventory_holder
        is InventoryItem.Class -> R.layout.item_inventory_class
        is InventoryItem.Pupil -> R.layout.item_inventory_pupil
        is InventoryItem.EmptyState -> R.layout.item_inventory_empty
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseInventoryItemViewHolder<*> {
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        // viewType is the layout id from getItemViewType, so one id chooses both the inflated
        // layout and the holder. The else branch receives item_inventory_empty.
        return when (viewType) {
            R.layout.item_inventory_school -> SchoolInventoryItemViewHolder(view, listener)
            R.layout.item_inventory_holder -> HolderInventoryItemViewHolder(view, listener)
            R.layout.item_inventory_class -> ClassInventoryItemViewHolder(view, listener)
            R.layout.item_inventory_pupil -> PupilInventoryItemViewHolder(view, listener)
            else -> EmptyStateInventoryItemViewHolder(view, listener)
        }
    }

    /**
     * The holder was created for this position's view type, so its type parameter matches the
     * item's kind. The cast only lets the generic item through and is not checked at run time.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: BaseInventoryItemViewHolder<*>, position: Int) {
        val item = getItem(position)
        // Set on every bind because a recycled holder shows another item; the lambda captures the
        // item at this position now.
        holder.itemView.setOnSingleClickListener { listener.onItemClicked(item) }
        (holder as BaseInventoryItemViewHolder<InventoryItem>).onBindViewHolder(item)
    }

    private object Diff : DiffUtil.ItemCallback<InventoryItem>() {
        /**
         * Ids are compared only within one kind, so a class and a pupil that share an id stay
         * separate rows.
         */
        override fun areItemsTheSame(oldItem: InventoryItem, newItem: InventoryItem) =
            oldItem.javaClass == newItem.javaClass && oldItem.id == newItem.id

        /**
         * Uses InventoryItem equality to decide whether a row with the same identity must be
         * rebound.
         */
        override fun areContentsTheSame(oldItem: InventoryItem, newItem: InventoryItem) = oldItem == newItem
    }
}
