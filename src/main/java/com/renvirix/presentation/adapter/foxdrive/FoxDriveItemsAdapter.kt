/*
 * Lists the items of a drive folder. The row holder and diff defined below are shared with
 * FoxDriveMoveToAdapter. Folders open on a row click, while files do nothing on a row click. The
 * more button calls back with the item, except that parents see it on folders only.
 */
package com.renvirix.presentation.adapter.foxdrive

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.renvirix.R
import com.renvirix.common.extension.toMegabytesFormat
import com.renvirix.common.extension.visibleOrGone
import com.renvirix.presentation.base.adapter.BaseListAdapter
import com.renvirix.presentation.model.foxdrive.FoxDriveItem

/**
 * The items of a drive folder: a folder opens, the more button offers the item's actions (for a parent, a
 * folder's only).
 */
class FoxDriveItemsAdapter(private val listener: Listener, private val isParent: Boolean) :
    BaseListAdapter<FoxDriveItem, FoxDriveItemViewHolder>(FoxDriveItemDiff) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = FoxDriveItemViewHolder(parent)

    override fun onBindViewHolder(holder: FoxDriveItemViewHolder, position: Int) {
        val item = getItem(position)
        // Folders get empty info, which bind hides; files show their size through
        // toMegabytesFormat.
        holder.bind(item, if (item.isFolder) "" else item.size.toMegabytesFormat())
        // The listener is set on every row, but it only calls back for folders.
        holder.itemView.setOnClickListener { if (item.isFolder) listener.onItemClicked(item) }
        // Shown unless the viewer is a parent and the item is a file.
        holder.more.visibleOrGone(!isParent || item.isFolder)
        holder.more.setOnClickListener { listener.onMoreActionsClicked(item) }
    }

    /**
     * The adapter calls only onItemClicked and onMoreActionsClicked; the other three are not
     * called in this file.
     */
    interface Listener {
        fun onItemClicked(item: FoxDriveItem)
        fun onMoreActionsClicked(item: FoxDriveItem)
        fun onEditClicked(item: FoxDriveItem)
        fun onRenameClicked(item: FoxDriveItem)
        fun onDeleteItem(item: FoxDriveItem)
    }
}

/**
 * A row of a drive list: icon, name, size and the more button.
 */
class FoxDriveItemViewHolder(parent: ViewGroup) :
    RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_fox_drive, parent, false)) {

    /**
     * Looked up once per holder so adapters can hide it or set its click listener; the other views
     * are looked up on each bind.
     */
    val more: ImageView = itemView.findViewById(R.id.iv_more)

    fun bind(item: FoxDriveItem, info: String) {
        // A folder icon for folders, otherwise the generic file icon.
        itemView.findViewById<ImageView>(R.id.iv_icon).setImageResource(if (item.isFolder) R.drawable.ic_folder else R.drawable.ic_file_new)
        itemView.findViewById<TextView>(R.id.tv_name).text = item.name
        itemView.findViewById<TextView>(R.id.tv_info).apply {
            text = info
            // Empty info hides the line, so folder rows and rows in the move list show no size.
            visibleOrGone(info.isNotEmpty())
        }
    }
}

/**
 * Same id means the same row; any changed field rebinds it.
 */
object FoxDriveItemDiff : DiffUtil.ItemCallback<FoxDriveItem>() {
    override fun areItemsTheSame(oldItem: FoxDriveItem, newItem: FoxDriveItem) = oldItem.id == newItem.id
    override fun areContentsTheSame(oldItem: FoxDriveItem, newItem: FoxDriveItem) = oldItem == newItem
}
