/*
 * Builds and shows a popup menu on the anchor with the given options. Each item's id is its enum
 * ordinal, which the click handler maps back to copy the passed text to the clipboard or to call
 * the reply callback with the message.
 */
package com.renvirix.ui.adapters.conversations_delegate

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.PopupMenu
import com.renvirix.domain.model.ConversationItem

/**
 * The menu of a long-pressed chat message: copy its text, or reply to it.
 */
object ChatItemPopUp {

    fun newInstance(
        context: Context,
        anchor: View,
        options: List<OptionsListType>,
        message: String,
        item: ConversationItem.Message,
        onMessageReplyClicked: (ConversationItem.Message) -> Unit
    ) = PopupMenu(context, anchor).apply {
        // The id is the ordinal, so ReplyType gets 1 and values()[1] returns it below; the list's
        // order sets the order on screen.
        options.forEach { menu.add(0, it.ordinal, 0, it.title) }
        setOnMenuItemClickListener {
            when (OptionsListType.values()[it.itemId]) {
                // Copies the message parameter, not text taken from the item, as a plain clip
                // without a label.
                OptionsListType.CopyType -> context.getSystemService(ClipboardManager::class.java)
                    .setPrimaryClip(ClipData.newPlainText(null, message))
                OptionsListType.ReplyType -> onMessageReplyClicked(item)
            }
            // Returning true marks every click as handled.
            true
        }
        show()
    }
}
