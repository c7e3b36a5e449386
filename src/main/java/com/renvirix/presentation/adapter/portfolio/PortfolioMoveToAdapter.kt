/*
 * Lists the items of a portfolio folder, one row per PortfolioDriveItem showing its name, and
 * passes a tapped item to Listener.onItemClicked. The class is open: PortfolioItemsAdapter calls
 * this onBindViewHolder first and then sets up the move view for files. ViewHolder exposes that
 * move view, which this class itself leaves as the layout defines it.
 */
package com.renvirix.presentation.adapter.portfolio

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.renvirix.R
import com.renvirix.presentation.model.portfolio.PortfolioDriveItem

/**
 * The items of a portfolio folder by name; a click on a row goes to the listener.
 */
open class PortfolioMoveToAdapter(private val listener: Listener) : ListAdapter<PortfolioDriveItem, PortfolioMoveToAdapter.ViewHolder>(DIFF) {

    /**
     * The only callback here. PortfolioItemsAdapter.Listener extends it with onMoveClicked.
     */
    interface Listener {
        fun onItemClicked(item: PortfolioDriveItem)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_portfolio_drive, parent, false))

    /**
     * Subclasses call this first and add to the row afterwards. The click lambda captures the item
     * now at this position.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        holder.name.text = item.name
        holder.itemView.setOnClickListener { listener.onItemClicked(item) }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_name)
        /**
         * Never touched in this class, so its visibility here is whatever the layout sets.
         */
        val move: TextView = view.findViewById(R.id.tv_move)
    }

    private companion object {
        val DIFF = object : DiffUtil.ItemCallback<PortfolioDriveItem>() {
            // Rows match by id alone. A renamed item keeps its row, and because its data differs,
            // areContentsTheSame makes it rebind.
            override fun areItemsTheSame(oldItem: PortfolioDriveItem, newItem: PortfolioDriveItem) = oldItem.id == newItem.id

            override fun areContentsTheSame(oldItem: PortfolioDriveItem, newItem: PortfolioDriveItem) = oldItem == newItem
        }
    }
}
