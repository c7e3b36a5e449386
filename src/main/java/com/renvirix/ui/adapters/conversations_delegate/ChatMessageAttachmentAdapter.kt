/*
 * Lists a chat message's files through a ListAdapter. Each row shows the file name and a preview
 * loaded with Glide, falling back to a generic file icon, and passes clicks and long clicks to the
 * callbacks. DiffUtil matches rows by file id and redraws a row when the file is no longer equal
 * to the old one.
 */
package com.renvirix.ui.adapters.conversations_delegate

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.renvirix.R
import com.renvirix.databinding.ItemChatMessageAttachmentBinding
import com.renvirix.domain.model.ConversationItem.Message.File

/**
 * The files of a chat message, with their previews.
 */
class ChatMessageAttachmentAdapter(
    private val onFileItemClick: (File) -> Unit,
    private val onItemLongClick: () -> Unit
) : ListAdapter<File, ChatMessageAttachmentAdapter.ViewHolder>(DIFF) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemChatMessageAttachmentBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = with(holder.binding) {
        val file = getItem(position)
        tvFileName.text = file.filename
        // A null preview URL loads the icon itself; the same icon shows while a URL loads.
        Glide.with(ivPreview).load(file.previewUrl ?: R.drawable.ic_file_new).placeholder(R.drawable.ic_file_new).into(ivPreview)
        // Taps on an inactive file do nothing, while a long press still reaches its callback.
        root.setOnClickListener { if (file.isActive) onFileItemClick(file) }
        // Returns true after the callback, consuming the long press.
        root.setOnLongClickListener { onItemLongClick().let { true } }
    }

    class ViewHolder(val binding: ItemChatMessageAttachmentBinding) : RecyclerView.ViewHolder(binding.root)

    private companion object {
        val DIFF = object : DiffUtil.ItemCallback<File>() {
            // The same id marks the same row, so a changed file updates its row in place.
            override fun areItemsTheSame(oldItem: File, newItem: File) = oldItem.id == newItem.id

            override fun areContentsTheSame(oldItem: File, newItem: File) = oldItem == newItem
        }
    }
}
