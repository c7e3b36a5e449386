/*
 * Fills a pupil row of the inventory list from an InventoryItem.Pupil. It sets the name, the class
 * name, an unread marker, and a background colour that sets the selected pupil apart.
 */
package com.renvirix.presentation.adapter.inventories

import android.view.View
import android.widget.TextView
import butterknife.BindView
import com.renvirix.R
import com.renvirix.common.extension.color
import com.renvirix.common.extension.visibleOrGone
import com.renvirix.presentation.model.inventory.InventoryItem

/**
 * A child: its name and class, a dot while it has unread messages, marked when it is the chosen
 * one.
 */
class PupilInventoryItemViewHolder(
    itemView: View,
    listener: InventoryItemsAdapter.OnItemClickListener
) : BaseInventoryItemViewHolder<InventoryItem.Pupil>(itemView, listener) {

    @BindView(R.id.tv_name)
    lateinit var tvName: TextView

    @BindView(R.id.tv_class_name)
    lateinit var tvClassName: TextView

    @BindView(R.id.iv_unread)
    lateinit var ivUnread: View

    override fun onBindViewHolder(item: InventoryItem.Pupil) {
        tvName.text = item.name
        tvClassName.text = item.schoolClassName
        // Called on every bind, so a recycled row does not keep the marker of the pupil it showed
        // before.
        ivUnread.visibleOrGone(item.hasUnreadMessages)
        // Both colours are set explicitly, so a recycled row loses the selected background when it
        // now shows an unselected pupil.
        itemView.setBackgroundColor(itemView.context.color(if (item.isSelected) R.color.colorInventorySelected else R.color.colorBasicWhite))
    }
}
