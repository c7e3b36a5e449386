/*
 * Shows message search filters as checkable text rows and reports a tapped filter to the listener
 * given to the constructor. Each row is inflated from item_simple_filter; binding sets the title,
 * the checked state and the click handler. List updates are diffed first by id and then by full
 * equality, so a filter whose checked state changes is redrawn in place rather than removed and
 * reinserted.
 */
package com.renvirix.presentation.adapter.messages

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatCheckedTextView
import androidx.recyclerview.widget.DiffUtil

import butterknife.BindView

import com.renvirix.R
import com.renvirix.common.extension.setOnSingleClickListener
import com.renvirix.presentation.base.adapter.BaseListAdapter
import com.renvirix.presentation.base.adapter.BaseRecyclerViewHolder
import com.renvirix.presentation.model.messages.MessagesSearchFilterItem

class FilterMessagesAdapter(private val listener: (MessagesSearchFilterItem) -> Unit) :
    BaseListAdapter<MessagesSearchFilterItem, FilterMessagesAdapter.FilterViewHolder>(DIFF_CALLBACK) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterViewHolder {
        return FilterViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_simple_filter, parent, false)
        )
    }

    override fun onBindViewHolder(holder: FilterViewHolder, position: Int) {
        val item = getItem(position)
        holder.apply {
            // The base holder's bind method does the work; the adapter only looks up the item for
            // this position.
            onBindViewHolder(item)
        }
    }

    inner class FilterViewHolder(itemView: View) : BaseRecyclerViewHolder<MessagesSearchFilterItem>(itemView) {
        @BindView(R.id.tv_text)
        lateinit var tvText: AppCompatCheckedTextView

        override fun onBindViewHolder(item: MessagesSearchFilterItem) {
            // The title is a string resource id, so it is resolved through the holder's context
            // each time the row is bound.
            tvText.text = context.getString(item.title)
            tvText.isChecked = item.isChecked
            // The listener is replaced on every bind, so a recycled row reports the item it
            // currently shows.
            tvText.setOnSingleClickListener { listener(item) }
        }

    }

    companion object {
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<MessagesSearchFilterItem>() {
            override fun areItemsTheSame(oldItemSearch: MessagesSearchFilterItem, newItemSearch: MessagesSearchFilterItem): Boolean {
                // Rows with the same id are the same filter, even if their title or checked state
                // differs.
                return oldItemSearch.id == newItemSearch.id
            }

            override fun areContentsTheSame(oldItemSearch: MessagesSearchFilterItem, newItemSearch: MessagesSearchFilterItem): Boolean {
                return oldItemSearch == newItemSearch
            }
        }
    }
}
