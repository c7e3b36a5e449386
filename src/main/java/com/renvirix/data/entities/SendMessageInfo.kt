package com.renvirix.data.entities

import android.os.Parcelable
import java.util.Date
import kotlinx.parcelize.Parcelize

/**
 * A message as written in the creation steps, ready to be sent: its kind (a MessageTemplate
 * value), content, date, files and participation options.
 */
@Parcelize
data class SendMessageInfo(
    val messageType: String,
    val topic: String,
    val content: String,
    val date: Date? = null,
    val attachments: List<AttachmentFile> = emptyList(),
    val isAttendanceRequired: Boolean = false,
    val isVideoLesson: Boolean = false,
    val options: List<String> = emptyList(),
    val amount: Float? = null
) : Parcelable

/**
 * Who a message of the current class or child can go to: the children (their parents) for a
 * teacher, the class's teachers for a parent. A quiet one has no pushes.
 */
data class MessageRecipient(val id: String = "", val name: String = "", val isQuiet: Boolean = false)

/**
 * A recipient of a sent message (a child, for its parents): whether the parents signed, and whether
 * a parent or the child attends.
 */
data class SentMessageRecipient(
    val name: String = "", val isSigned: Boolean = false, val isParentAttending: Boolean = false, val isPupilAttending: Boolean = false
)
