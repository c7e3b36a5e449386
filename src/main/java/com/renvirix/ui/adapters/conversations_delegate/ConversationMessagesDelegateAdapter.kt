/*
 * Builds the RecyclerView adapter delegates that turn each kind of conversation item into a row:
 * the current user's messages, other participants' messages, date separators, a new-messages
 * marker and notifications. Each delegate inflates its view binding and, on bind, copies the bound
 * item's fields into the views. The two message delegates also attach long-press popups, a
 * quoted-reply card and a nested attachment list capped at four files with a show-more toggle.
 * Expansion state for text and attachments is stored on the item itself, so a recycled row
 * restores it on the next bind.
 */
package com.renvirix.ui.adapters.conversations_delegate

import android.content.Context
import android.text.Html
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.renvirix.R
import com.renvirix.common.extension.gone
import com.renvirix.common.extension.getFormattedDayTime
import com.renvirix.common.extension.toDDMMYYYY
import com.renvirix.common.extension.visible
import com.renvirix.common.extension.visibleOrGone
import com.renvirix.databinding.ItemConversationChatShowMoreBinding
import com.renvirix.databinding.ItemConversationDateBinding
import com.renvirix.databinding.ItemConversationNewMessageBinding
import com.renvirix.databinding.ItemConversationNotificationBinding
import com.renvirix.databinding.ItemConversationTextMessageBinding
import com.renvirix.databinding.ItemConversationTextMessagePersonalBinding
import com.renvirix.domain.model.ConversationItem
import com.renvirix.domain.model.ConversationItem.ConversationDate
import com.renvirix.domain.model.ConversationItem.NotificationMessage
import com.renvirix.domain.model.ConversationItem.Message
import com.renvirix.domain.model.ConversationItem.Message.ConversationInterlocutorMessage
import com.renvirix.domain.model.ConversationItem.Message.ConversationUserMessage
import com.renvirix.domain.model.ConversationItem.Message.File
import com.renvirix.utils.DateTimeUtils
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.AdapterDelegateViewBindingViewHolder
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding
import java.util.Date
import java.util.Locale

/**
 * Holds no per-row state; everything a row needs is read from the bound item or from the adapter
 * context each time bind runs.
 */
object ConversationMessagesDelegateAdapter {
    // Attachments shown before the "show more" button appears
    private const val MAX_ATTACHMENTS_COUNT = 4

    /**
     * The context receiver means these delegates can only be created inside a
     * ConversationMessagesAdapter scope; isConversationOpen and isTranslationAllowed are read from
     * there at bind time.
     */
    context(ConversationMessagesAdapter)
    /**
     * Renders the current user's own messages; the author label is always the "me" string rather
     * than a name from the item, and the body always shows the original content, never a
     * translation.
     */
    fun userMessageAdapterDelegate(onMessageFileClicked: (position: Int, item: Message) -> Unit,
                                   onMessageReplyClicked: (item: Message) -> Unit): AdapterDelegate<List<ConversationItem>> =
        adapterDelegateViewBinding<ConversationUserMessage, ConversationItem, ItemConversationTextMessagePersonalBinding>(
        viewBinding = { layoutInflater, parent -> ItemConversationTextMessagePersonalBinding.inflate(layoutInflater, parent, false) },
        block = {
            bind {
                with(binding) {
                    tvDateTime.text = item.createdAt.getFormattedDayTime()
                    tvAuthor.text = getString(R.string.me)

                    reMessage.visibleOrGone(item.content.isNotBlank())
                    reMessage.setContent(item.content)
                    reMessage.setExpanded(item.isExpandedText)
                    // Writing the new state back to the item lets the setExpanded call above
                    // restore it when this row is rebound or recycled.
                    reMessage.setOnExpandedChanged { isExpanded -> item.isExpandedText = isExpanded }

                    itemView.setOnLongClickListener {
                        // Reply is offered only while the conversation is open; the copied text is
                        // the content with HTML markup stripped by Html.fromHtml.
                        showPopUpForMessage(
                            context,
                            itemView,
                            if (isConversationOpen) listOf(OptionsListType.CopyType, OptionsListType.ReplyType) else listOf(OptionsListType.CopyType),
                            Html.fromHtml(item.content).toString(),
                            item,
                            onMessageReplyClicked
                        )
                        // Returning true consumes the long press, so no ordinary click is also
                        // delivered for the same gesture.
                        true
                    }

                    // The quoted card appears only when inReplyToId is non-null and non-empty;
                    // otherwise it is hidden so a recycled row does not keep an earlier message's
                    // quote.
                    if (!item.inReplyToId.isNullOrEmpty()) {
                        itemView.findViewById<TextView>(R.id.tv_interlocutor_name).text = "${item.inReplyToCreatorFirstName} ${item.inReplyToCreatorLastName}"
                        itemView.findViewById<TextView>(R.id.tv_quoted_message).text =
                            if (item.inReplyToPreview == null) {
                                // A null preview is treated as a deleted original, and then
                                // inReplyToUpdatedAt must be non-null or the !! throws.
                                getString(R.string.message_was_deleted_on, item.inReplyToUpdatedAt!!.toDDMMYYYY())
                            } else {
                                item.inReplyToPreview
                            }
                        cvQuotedMessage.root.visible()
                    } else {
                        cvQuotedMessage.root.gone()
                    }

                    // A new attachment adapter is created on every bind; a file click reports the
                    // position found by indexOf in the full files list, so it stays correct when
                    // only the first four are visible.
                    val attachmentAdapter = ChatMessageAttachmentAdapter(
                        onFileItemClick = { attachment: File ->
                            onMessageFileClicked(item.files!!.indexOf(attachment), item)
                        },
                        onItemLongClick = {
                            showPopUpForMessage(
                                context,
                                itemView,
                                if (isConversationOpen && item.content.isEmpty()) listOf(OptionsListType.ReplyType)
                                else if (isConversationOpen && item.content.isNotEmpty()) listOf(OptionsListType.CopyType, OptionsListType.ReplyType)
                                else listOf(OptionsListType.CopyType),
                                if (item.isTranslated) Html.fromHtml(item.translation).toString() else item.content,
                                item,
                                onMessageReplyClicked
                            )
                        })
                    // The attachment long press picks options by content: open and empty gives
                    // Reply only, open with text gives Copy and Reply, closed gives Copy only.
                    rvMessageAttachments.adapter = attachmentAdapter
                    // Shows at most the first four files; a null files list becomes an empty list.
                    attachmentAdapter.submitList(item.files?.take(MAX_ATTACHMENTS_COUNT) ?: listOf())
                    // The list stays visible for any non-null files list, including an empty one.
                    rvMessageAttachments.visibleOrGone(item.files != null)

                    // The button is hidden for null, empty or up to four files; five or more files
                    // go to initShowMoreBtn.
                    if (item.files.isNullOrEmpty() || item.files!!.size <= MAX_ATTACHMENTS_COUNT) {
                        btnShowMore.root.gone()
                    } else {
                        initShowMoreBtn(context, item, btnShowMore, attachmentAdapter)
                    }
                }
            }
        }
    )

    context(ConversationMessagesAdapter)
    /**
     * Renders messages from other participants, adding initials, a power-user indicator and a
     * translation toggle on top of the same quote and attachment handling as the user's own
     * messages.
     */
    fun interlocutorMessageAdapterDelegate(onMessageFileClicked: (position: Int, item: Message) -> Unit,
                                           onTranslationClicked: (Message) -> Unit,
                                           onMessageReplyClicked: (Message) -> Unit
    ): AdapterDelegate<List<ConversationItem>> =
        adapterDelegateViewBinding<ConversationInterlocutorMessage, ConversationItem, ItemConversationTextMessageBinding>(
        viewBinding = { layoutInflater, parent -> ItemConversationTextMessageBinding.inflate(layoutInflater, parent, false) },
        block = {
            bind {
                binding.tvAuthor.text = "${item.creatorFirstName} ${item.creatorLastName}"
                binding.tvDateTime.text = item.createdAt.getFormattedDayTime()

                with(binding.tvUserInitials) {
                    visible()
                    // Initials are the first two characters of the first name, capitalized, plus
                    // the first character of the last name uppercased: "anna" and "lee" give
                    // "AnL". Names shorter than that add fewer characters.
                    text = "${item.creatorFirstName.take(2).capitalize()}${item.creatorLastName.take(1).uppercase(Locale.ROOT)}"
                }

                with (binding.ivIndicator) {
                    // The indicator is shown only when the creator is flagged as a power user.
                    visibleOrGone(item.isCreatorPowerUser)
                }

                binding.reMessage.visibleOrGone(item.content.isNotBlank())
                // Shows the translation once the item is marked translated, otherwise the original
                // content.
                binding.reMessage.setContent(if (item.isTranslated) item.translation else item.content)
                binding.reMessage.setExpanded(item.isExpandedText)
                binding.reMessage.setOnExpandedChanged { isExpanded -> item.isExpandedText = isExpanded }

                // The label offers "see translation" until the item is translated, then states it
                // was translated automatically.
                binding.tvTranslationTitle.text = if (!item.isTranslated) getString(R.string.see_translation) else getString(R.string.text_automatically_translated)
                // Hidden when translation is not allowed or the message has no visible text, so
                // attachment-only messages never show it.
                binding.tvTranslationTitle.visibleOrGone(isTranslationAllowed && item.content.isNotBlank())
                binding.tvTranslationTitle.setOnClickListener {
                    // Only reports the tap; any change to isTranslated or translation has to come
                    // from the callback's owner and a rebind.
                    onTranslationClicked(item)
                }

                itemView.setOnLongClickListener {
                    showPopUpForMessage(
                        context,
                        itemView,
                        if (isConversationOpen) listOf(OptionsListType.CopyType, OptionsListType.ReplyType) else listOf(OptionsListType.CopyType),
                        if (item.isTranslated) Html.fromHtml(item.translation).toString() else item.content,
                        item,
                        onMessageReplyClicked)
                    true
                }

                // The quoted card follows the same rules as for the user's own messages, including
                // the deleted-original case.
                if (!item.inReplyToId.isNullOrEmpty()) {
                    itemView.findViewById<TextView>(R.id.tv_interlocutor_name).text = "${item.inReplyToCreatorFirstName} ${item.inReplyToCreatorLastName}"
                    itemView.findViewById<TextView>(R.id.tv_quoted_message).text =
                        if (item.inReplyToPreview == null) {
                            getString(R.string.message_was_deleted_on, item.inReplyToUpdatedAt!!.toDDMMYYYY())
                        } else {
                            item.inReplyToPreview
                        }
                    binding.cvQuotedMessage.root.visible()
                } else {
                    binding.cvQuotedMessage.root.gone()
                }

                val attachmentAdapter = ChatMessageAttachmentAdapter(
                    onFileItemClick = { attachment: File ->
                        onMessageFileClicked(item.files!!.indexOf(attachment), item)
                    },
                    onItemLongClick = {
                        showPopUpForMessage(
                            context,
                            itemView,
                            if (isConversationOpen && item.content.isEmpty()) listOf(OptionsListType.ReplyType)
                            else if (isConversationOpen && item.content.isNotEmpty()) listOf(OptionsListType.CopyType, OptionsListType.ReplyType)
                            else listOf(OptionsListType.CopyType),
                            if (item.isTranslated) Html.fromHtml(item.translation).toString() else item.content,
                            item,
                            onMessageReplyClicked)
                    })
                binding.rvMessageAttachments.adapter = attachmentAdapter
                attachmentAdapter.submitList(item.files?.take(MAX_ATTACHMENTS_COUNT) ?: listOf())
                binding.rvMessageAttachments.visibleOrGone(item.files != null)

                // Same threshold as for the user's messages: the button appears only with five or
                // more files.
                if (item.files.isNullOrEmpty() || item.files!!.size <= MAX_ATTACHMENTS_COUNT) {
                    binding.btnShowMore.root.gone()
                } else {
                    initShowMoreBtn(context, item, binding.btnShowMore, attachmentAdapter)
                }
            }
        }
    )

    // Toggles between the first attachments and the full list
    private fun initShowMoreBtn(context: Context, message: Message, binding: ItemConversationChatShowMoreBinding, adapter: ChatMessageAttachmentAdapter): CardView = with(binding) {
        // The label shows how many files are hidden: seven files gives "3".
        val showMore = SpannableString(context.getString(R.string.show_more, (message.files!!.size - MAX_ATTACHMENTS_COUNT).toString()))
        val showLess = SpannableString(context.getString(R.string.show_less))
        // Callers reach here only with more than four files, so this always makes the button
        // visible.
        root.visibleOrGone(message.files!!.size > MAX_ATTACHMENTS_COUNT)
        showMore.setSpan(UnderlineSpan(), 0, showMore.length, 0);
        tvShowMore.text = showMore

        // Swaps between the full list and the first four files and puts the matching underlined
        // label on the button.
        fun setExpanded(isExpanded: Boolean) {
            if (isExpanded) {
                adapter.submitList(message.files!!)
                showLess.setSpan(UnderlineSpan(), 0, showLess.length, 0);
                tvShowMore.text = showLess
            } else {
                adapter.submitList(message.files!!.take(MAX_ATTACHMENTS_COUNT))
                showMore.setSpan(UnderlineSpan(), 0, showMore.length, 0);
                tvShowMore.text = showMore
            }
        }

        // Applies the state stored on the message, so a rebound row opens in the state the user
        // left it in.
        setExpanded(message.isExpandedFiles)
        root.setOnClickListener {
            // The flag is flipped on the message before the views are updated, so the stored state
            // and the displayed list stay in step.
            message.isExpandedFiles = !message.isExpandedFiles
            setExpanded(message.isExpandedFiles)
        }

        // Returns the button's root card.
        root
    }

    context(ConversationMessagesAdapter)
    /**
     * Renders a date separator using the relative labels from getFormattedDate.
     */
    fun dateMessageAdapterDelegate(): AdapterDelegate<List<ConversationItem>> =
        adapterDelegateViewBinding<ConversationDate, ConversationItem, ItemConversationDateBinding>(
        viewBinding = { layoutInflater, parent -> ItemConversationDateBinding.inflate(layoutInflater, parent, false) },
        block = {
            bind {
                binding.tvDate.text = getFormattedDate(item.date)
            }
        }
    )


    context(ConversationMessagesAdapter)
    /**
     * The new-messages marker has no bind step; its layout is static and needs no data from the
     * item.
     */
    fun newMessagesAdapterDelegate(): AdapterDelegate<List<ConversationItem>> =
        adapterDelegateViewBinding<ConversationItem.NewMessages, ConversationItem, ItemConversationNewMessageBinding>(
            viewBinding = { layoutInflater, parent -> ItemConversationNewMessageBinding.inflate(layoutInflater, parent, false) },
            block = {
            }
        )

    context(ConversationMessagesAdapter)
    /**
     * Renders a system notification row showing only the item's content text.
     */
    fun notificationAdapterDelegate(): AdapterDelegate<List<ConversationItem>> =
        adapterDelegateViewBinding<NotificationMessage, ConversationItem, ItemConversationNotificationBinding>(
            viewBinding = { layoutInflater, parent -> ItemConversationNotificationBinding.inflate(layoutInflater, parent, false) },
            block = {
                bind {
                    binding.tvNotification.text = item.content
                }
            }
        )

    /**
     * A null date gives an empty label, today and yesterday get fixed strings, and any other date
     * is formatted as two-digit day, month and year separated by dots.
     */
    private fun AdapterDelegateViewBindingViewHolder<*, *>.getFormattedDate(date: Date?): String {
        return when {
            date == null -> ""
            DateTimeUtils.isToday(date) -> getString(R.string.today_date)
            DateTimeUtils.isYesterday(date) -> getString(R.string.yesterday_date)
            else -> DateTimeUtils.getFormattedDate(date, "dd.MM.yy")
        }
    }

    /**
     * Every long-press path in both message delegates goes through here, with the option list and
     * copy text already chosen by the caller.
     */
    private fun showPopUpForMessage(context: Context,
                                    itemView: View,
                                    options: List<OptionsListType>,
                                    message: String,
                                    item: Message,
                                    onMessageReplyClicked: (Message) -> Unit) {
        ChatItemPopUp.newInstance(context, itemView, options, message, item, onMessageReplyClicked)
    }
}
