package com.renvirix.presentation.adapter.foxdrive

import android.view.ViewGroup
import com.renvirix.common.extension.gone
import com.renvirix.presentation.base.adapter.BaseListAdapter
import com.renvirix.presentation.model.foxdrive.FoxDriveItem

/**
 * The folders a file can be moved into; a row opens its folder.
 */
class FoxDriveMoveToAdapter(private val listener: Listener) : BaseListAdapter<FoxDriveItem, FoxDriveItemViewHolder>(FoxDriveItemDiff) {

    /**
     * The more button is hidden once at creation; bind never shows it, so recycled holders stay
     * without it.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = FoxDriveItemViewHolder(parent).apply { more.gone() }

    override fun onBindViewHolder(holder: FoxDriveItemViewHolder, position: Int) {
        val item = getItem(position)
        // Empty info hides the size line.
        holder.bind(item, "")
        // Every row opens its item through onOpenFolderClicked, whatever its isFolder value.
        holder.itemView.setOnClickListener { listener.onOpenFolderClicked(item) }
    }

    interface Listener {
        fun onOpenFolderClicked(item: FoxDriveItem)
    }
}
