/*
 * Shows message items in one of two row layouts and forwards row actions to the
 * OnItemClickListener passed in. getItemViewType picks the event layout or the usual layout for
 * each item, and onCreateViewHolder inflates the holder for that type. Two adapter fields hold the
 * parent-teacher meeting banner flag and its text. Changing either field redraws every row, and
 * binding copies them onto the first item only.
 */
package com.renvirix.presentation.adapter.messages

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil

import com.renvirix.R
import com.renvirix.data.enums.MessageTemplate
import com.renvirix.data.model.message.MessageInfoItem
import com.renvirix.presentation.base.adapter.BaseListAdapter

class MessagesAdapter(
    val listener: OnItemClickListener
) : BaseListAdapter<MessageInfoItem, BaseMessagesViewHolder>(DIFF_CALLBACK) {

    /**
     * Set by needShowParentTeacherMeetingBanner and read only when binding position 0.
     */
    private var _needShowMeetingBanner: Boolean = false
    private var _textForParentTeacherMeeting: String = ""

    companion object {
        const val VIEW_TYPE_USUAL_MESSAGE = 0
        const val VIEW_TYPE_EVENT_MESSAGE = 1

        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<MessageInfoItem>() {
            override fun areItemsTheSame(oldItem: MessageInfoItem, newItem: MessageInfoItem): Boolean {
                // An edited message whose updatedAt changed counts as a different item, so it is
                // removed and reinserted rather than updated in place.
                return oldItem.id == newItem.id && oldItem.updatedAt == newItem.updatedAt
            }

            override fun areContentsTheSame(oldItem: MessageInfoItem, newItem: MessageInfoItem): Boolean {
                return oldItem == newItem
            }
        }
    }

    /**
     * Implemented by the screen and handed to both holder types, which call it for the row's
     * actions.
     */
    interface OnItemClickListener {
        fun onMessageClick(item: MessageInfoItem)
        fun onMessageAttendanceClick(item: MessageInfoItem)
        fun onMessageSignaturesClick(item: MessageInfoItem)
        fun onMessageTodo(item: MessageInfoItem)
        fun onMessageDone(item: MessageInfoItem)
        fun onMessageCalendarClick(item: MessageInfoItem)
        fun onParentTeacherMeeting()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseMessagesViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            VIEW_TYPE_USUAL_MESSAGE -> UsualMessageViewHolder(
                layoutInflater.inflate(
                    R.layout.item_usual_message,
                    parent,
                    false
                ), listener
            )
            VIEW_TYPE_EVENT_MESSAGE -> EventMessageViewHolder(
                layoutInflater.inflate(
                    R.layout.item_event_message,
                    parent,
                    false
                ),
                listener
            )
            else -> throw UnsupportedOperationException()
        }
    }

    override fun onBindViewHolder(holder: BaseMessagesViewHolder, position: Int) {
        val item = getItem(position)
        item?.let {
            // Banner state is written onto the item itself before binding, because the holders
            // read it from the item: only the first row shows it, and only while the flag is set.
            it.needShowMeetingBanner = position == 0 && _needShowMeetingBanner
            // Only a row that shows the banner gets the text; other items keep whatever text they
            // already held.
            if (it.needShowMeetingBanner) {
                it.textForParentTeacherMeeting = _textForParentTeacherMeeting
            }
            when (holder) {
                is UsualMessageViewHolder -> holder.onBindViewHolder(item)
                is EventMessageViewHolder -> holder.onBindViewHolder(item)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)

        // Example: with isEventsShown true, no dueDate and a MEETING template, the row uses the
        // event layout; with isEventsShown false, the row always uses the usual layout.
        val messageType = MessageTemplate.getMessageTemplateByName(item.messageType)
        val isNotEmptyDueDate = item.dueDate != null
        return if (item.isEventsShown && (isNotEmptyDueDate || messageType == MessageTemplate.MEETING ||
                    messageType == MessageTemplate.EVENT)
        ) VIEW_TYPE_EVENT_MESSAGE else VIEW_TYPE_USUAL_MESSAGE
    }

    fun needShowParentTeacherMeetingBanner(needShowMeetingBanner: Boolean) {
        _needShowMeetingBanner = needShowMeetingBanner

        // A full refresh is needed because the banner is stored on the item at bind time, and
        // DiffUtil cannot see a change to this adapter field.
        notifyDataSetChanged()
    }

    fun setTextForTeacherMeetingBanner(textForParentTeacherMeeting: String) {
        _textForParentTeacherMeeting = textForParentTeacherMeeting

        // Rebinding row 0 copies the new text onto the first item only if the banner flag is set.
        notifyDataSetChanged()
    }
}
