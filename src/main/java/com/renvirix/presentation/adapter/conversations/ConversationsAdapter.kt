/*
 * Renders conversation rows and applies pin toggles locally. On a pin click it copies currentList
 * with the toggled item and re-sorts it. It then submits that list, so DiffUtil moves the row, and
 * only after that reports the change through onPinClick. Rows are matched by id.
 */
package com.renvirix.presentation.adapter.conversations

import android.text.Html
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.renvirix.common.extension.visibleOrGone
import com.renvirix.data.model.conversations.ConversationInfo
import com.renvirix.databinding.ItemConversationBinding

/**
 * The conversation list: topic, last message, its date and an unread mark. Pinning moves the
 * conversation to the pinned ones at the top at once, unpinning back among the others by date,
 * before the backend answers.
 */
class ConversationsAdapter(
    private val onItemClick: (conversationId: String, position: Int) -> Unit,
    private val onPinClick: (conversationId: String, pinned: Boolean) -> Unit
) : ListAdapter<ConversationInfo, ConversationsAdapter.ViewHolder>(DIFF) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemConversationBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = with(holder.binding) {
        val item = getItem(position)
        tvTopic.text = item.topic
        // Markup in the preview is converted and flattened to plain text; a null preview shows as
        // empty.
        tvLastMessage.text = Html.fromHtml(item.lastMessagePreview.orEmpty()).toString()
        // Relative to now, for example "5 minutes ago".
        tvDate.text = DateUtils.getRelativeTimeSpanString(item.lastMessageDate.time)
        vUnread.visibleOrGone(item.hasUnreadMessages)
        // Pinned icons are fully opaque, unpinned ones dimmed to 0.3.
        ivPin.alpha = if (item.pinned) 1f else UNPINNED_ALPHA
        // bindingAdapterPosition is read at click time, because pinning can move the row after it
        // was bound.
        root.setOnClickListener { onItemClick(item.id, holder.bindingAdapterPosition) }
        ivPin.setOnClickListener {
            // item was captured at bind time, so !item.pinned is the opposite of the state last
            // bound; only the row with that id is copied.
            val changed = currentList.map { if (it.id == item.id) it.copy(pinned = !item.pinned) else it }
            // Pinned first, then newest message first inside each group. Example: pinned A (day
            // 1), unpinned B (day 3) and C (day 2): pinning C gives C, A, B.
            submitList(changed.sortedWith(compareByDescending<ConversationInfo> { it.pinned }.thenByDescending { it.lastMessageDate }))
            // Called after the local list is submitted; the row has already moved whether or not
            // the call later succeeds.
            onPinClick(item.id, !item.pinned)
        }
    }

    class ViewHolder(val binding: ItemConversationBinding) : RecyclerView.ViewHolder(binding.root)

    private companion object {
        const val UNPINNED_ALPHA = 0.3f

        val DIFF = object : DiffUtil.ItemCallback<ConversationInfo>() {
            // Matching by id lets a toggled row animate as a move instead of a remove and insert.
            override fun areItemsTheSame(oldItem: ConversationInfo, newItem: ConversationInfo) = oldItem.id == newItem.id

            override fun areContentsTheSame(oldItem: ConversationInfo, newItem: ConversationInfo) = oldItem == newItem
        }
    }
}
