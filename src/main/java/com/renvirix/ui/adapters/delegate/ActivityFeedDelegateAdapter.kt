/*
 * Builds AdapterDelegates for one list of FeedItem. Three entry kinds share a layout that shows a
 * title and a text and pass the tapped item to their action. Five fixed rows each put one string
 * resource into a TextView layout. The reified type lets each delegate claim only items of its own
 * subtype, so one list can hold them all.
 */
package com.renvirix.ui.adapters.delegate

import android.widget.TextView
import androidx.annotation.StringRes
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegate
import com.renvirix.R
import com.renvirix.domain.model.FeedItem

/**
 * The rows of the activity feed: entries that can be tapped, and the fixed text rows.
 */
object ActivityFeedDelegateAdapter {

    fun userActivityFeedAdapterDelegate(action: (FeedItem.ActivityFeed) -> Unit) = entryDelegate(action)

    fun maintenanceAdapterDelegate(action: (FeedItem.MaintenanceFeed) -> Unit) = entryDelegate(action)

    fun promoAdapterDelegate(action: (FeedItem.PromoFeed) -> Unit) = entryDelegate(action)

    fun headerRecentAdapterDelegate() = textDelegate<FeedItem.HeaderRecent>(R.string.feed_recent)

    fun headerEarlierAdapterDelegate() = textDelegate<FeedItem.HeaderEarlier>(R.string.feed_earlier)

    fun footerAdapterDelegate() = textDelegate<FeedItem.Footer>(R.string.feed_footer)

    fun introductionAdapterDelegate() = textDelegate<FeedItem.Introduction>(R.string.feed_introduction)

    fun emptyStateAdapterDelegate() = textDelegate<FeedItem.EmptyState>(R.string.feed_empty)

    private inline fun <reified I : FeedItem.Entry> entryDelegate(crossinline action: (I) -> Unit): AdapterDelegate<List<FeedItem>> =
        adapterDelegate<I, FeedItem>(R.layout.item_feed_entry) {
            val tvTitle: TextView = findViewById(R.id.tv_title)
            val tvText: TextView = findViewById(R.id.tv_text)
            // Set once when the holder is made; item is read at click time, so it is the one bound
            // then.
            itemView.setOnClickListener { action(item) }
            // Runs on every bind, so a recycled holder shows its new item's title and text.
            bind {
                tvTitle.text = item.title
                tvText.text = item.text
            }
        }

    private inline fun <reified I : FeedItem> textDelegate(@StringRes text: Int): AdapterDelegate<List<FeedItem>> =
        adapterDelegate<I, FeedItem>(R.layout.item_feed_text) { (itemView as TextView).setText(text) }
}
