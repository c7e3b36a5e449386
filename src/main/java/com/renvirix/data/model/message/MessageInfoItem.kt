package com.renvirix.data.model.message

import com.renvirix.data.enums.OrganizationEmployeesType
import com.renvirix.data.enums.OrganizationParticipantsType
import java.util.Date

/**
 * A row of the messages list as the backend gives it to the signed-in user: the message, what the
 * user did with it (read, done, signed, paid) and, for the sender, the counts of the recipients'
 * answers. Meeting slots come as rows of the MEETING kind.
 */
data class MessageInfoItem(
    val id: String = "",
    val messageType: String? = null,
    val topic: String? = null,
    val content: String? = null,
    val date: Date? = null,
    val createdAt: Date? = null,
    val updatedAt: Date? = null,
    val startDate: Date? = null,
    val endDate: Date? = null,
    val dueDate: Date? = null,
    val newTime: Date? = null,
    val isEvent: Boolean = false,
    val isEventsShown: Boolean = false,
    val isParent: Boolean = false,
    val isOwned: Boolean = false,
    val isDone: Boolean = false,
    val isSigned: Boolean = false,
    val isRead: Boolean = false,
    val isPaid: Boolean = false,
    val isHasUnreadInstantMessages: Boolean = false,
    val isVideoConference: Boolean = false,
    var needShowMeetingBanner: Boolean = false,
    var textForParentTeacherMeeting: String = "",
    val senderName: String? = null,
    val recipientsType: String? = null,
    val recipientName: String = "",
    val pupilName: String? = null,
    val organizationEmployeesType: OrganizationEmployeesType? = null,
    val organizationParticipantsType: OrganizationParticipantsType? = null,
    val instantMessagesCount: Int = 0,
    val numberSigned: Int = 0,
    val recipientsCount: Int = 0,
    val numberPayments: Int = 0,
    val numberAttendingParents: Int = 0,
    val numberAttendingPupils: Int = 0
)
