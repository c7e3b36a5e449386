/*
 * Parcelable screen arguments for opening one message, or the messages list at a given tab.
 */
package com.renvirix.data.model.message

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class MessageItemParams(
    val messageId: String?,
    val instantMessageGroupId: String?,
    val extraInfo: Boolean
) : Parcelable

@Parcelize
data class MessagesParams(val tab: String?) : Parcelable
