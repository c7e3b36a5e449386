package com.renvirix.presentation.adapter.portfolio

import androidx.core.view.isVisible
import com.renvirix.presentation.model.portfolio.PortfolioDriveItem

/**
 * The folders and files of a portfolio folder; a file's row has its move action.
 */
class PortfolioItemsAdapter(private val listener: Listener) : PortfolioMoveToAdapter(listener) {

    interface Listener : PortfolioMoveToAdapter.Listener {
        fun onMoveClicked(item: PortfolioDriveItem)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val item = getItem(position)
        holder.move.isVisible = !item.isFolder
        holder.move.setOnClickListener { listener.onMoveClicked(item) }
    }
}
