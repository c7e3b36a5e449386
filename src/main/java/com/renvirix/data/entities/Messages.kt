package com.renvirix.data.entities

import android.os.Parcelable
import java.util.Date
import kotlinx.parcelize.Parcelize

/**
 * One message as the backend holds it, with what the signed-in user did with it.
 */
@Parcelize
data class Messages(
    val id: String = "",
    val messageType: String? = null,
    val topic: String? = null,
    val content: String? = null,
    val senderName: String? = null,
    val createdAt: Date? = null,
    val attachments: List<Attachment> = emptyList(),
    val isSignatureRequired: Boolean = false,
    val isSigned: Boolean = false,
    val isRead: Boolean = false,
    val note: String? = null,
    val isOwned: Boolean = false,
    val isVideoConference: Boolean = false
) : Parcelable {
    @Parcelize
    data class Attachment(val id: String = "", val name: String = "") : Parcelable
}
