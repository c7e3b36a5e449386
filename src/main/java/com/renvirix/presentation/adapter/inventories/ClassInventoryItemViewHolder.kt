package com.renvirix.presentation.adapter.inventories

import android.view.View
import android.widget.TextView
import butterknife.BindView
import com.renvirix.R
import com.renvirix.common.extension.color
import com.renvirix.common.extension.setOnSingleClickListener
import com.renvirix.common.extension.visibleOrGone
import com.renvirix.presentation.model.inventory.InventoryItem

/**
 * A class: its name, a dot while it has unread messages, an icon while it is being transferred,
 * marked when it is the chosen one.
 */
class ClassInventoryItemViewHolder(
    itemView: View,
    listener: InventoryItemsAdapter.OnItemClickListener
) : BaseInventoryItemViewHolder<InventoryItem.Class>(itemView, listener) {

    @BindView(R.id.tv_name)
    lateinit var tvName: TextView

    @BindView(R.id.iv_unread)
    lateinit var ivUnread: View

    @BindView(R.id.iv_archive)
    lateinit var ivArchive: View

    override fun onBindViewHolder(item: InventoryItem.Class) {
        tvName.text = item.name
        ivUnread.visibleOrGone(item.hasUnreadMessages)
        ivArchive.visibleOrGone(item.migrationPending)
        ivArchive.setOnSingleClickListener { listener.onArchiveIconClicked() }
        itemView.setBackgroundColor(itemView.context.color(if (item.isSelected) R.color.colorInventorySelected else R.color.colorBasicWhite))
    }
}
