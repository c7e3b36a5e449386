package com.renvirix.presentation.adapter.messages

import android.view.View
import com.renvirix.data.model.message.MessageInfoItem
import com.renvirix.presentation.base.adapter.BaseRecyclerViewHolder

/**
 * A row of the messages list.
 */
abstract class BaseMessagesViewHolder(itemView: View) : BaseRecyclerViewHolder<MessageInfoItem>(itemView)
