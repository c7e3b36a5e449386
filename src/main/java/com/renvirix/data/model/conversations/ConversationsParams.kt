package com.renvirix.data.model.conversations

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Where a push or link leads in the conversations tab.
 */
@Parcelize
data class ConversationsParams(
    val conversationId: String?,
    val organizationId: String?,
    val needToOpenConversation: Boolean = true
) : Parcelable
