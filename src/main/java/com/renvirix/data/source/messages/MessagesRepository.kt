package com.renvirix.data.source.messages

import com.renvirix.data.entities.MessageRecipient
import com.renvirix.data.entities.MessageTemplates
import com.renvirix.data.entities.Messages
import com.renvirix.data.entities.SendMessageInfo
import com.renvirix.data.entities.SentMessageRecipient
import com.renvirix.data.entities.ParentTeacherInterviews
import com.renvirix.data.entities.ParentTeacherMeetings
import com.renvirix.data.entities.UnreadMessageInfo
import com.renvirix.data.model.message.MessageInfoItem
import com.renvirix.data.entities.messages.payment.response.PaymentMemberResponse
import com.renvirix.data.entities.messages.payment.response.PaymentMethodResponse
import kotlinx.coroutines.flow.Flow

/**
 * The messages of a class, or of a child in it (pupilId): the list pages are kept locally and
 * synced from the backend; every change is made at the backend.
 */
interface MessagesRepository {

    /**
     * One page (from 1) of a tab's messages, narrowed by the search filter; fetched when [withSync]
     * or not stored.
     */
    suspend fun getMessages(classId: String, pupilId: String?, tab: String, filter: String, pageNumber: Int, withSync: Boolean): List<MessageInfoItem>

    suspend fun getMessage(messageId: String, classId: String, pupilId: String?, withSync: Boolean): Messages

    suspend fun markMessageAsRead(messageId: String, classId: String, pupilId: String?)

    suspend fun markMessageDone(messageId: String, classId: String, pupilId: String?, isDone: Boolean)

    suspend fun signMessage(messageId: String, classId: String, pupilId: String?)

    suspend fun getUnreadMessagesInfo(classId: String, pupilId: String?): UnreadMessageInfo

    suspend fun getParentTeacherInterviews(classId: String, withSync: Boolean): List<ParentTeacherInterviews>

    suspend fun getParentTeacherMeetings(classId: String, pupilId: String?, withSync: Boolean): List<ParentTeacherMeetings>

    suspend fun getMeetingSlots(classId: String, pupilId: String?, withSync: Boolean): List<MessageInfoItem>

    suspend fun isFeatureLimitReached(schoolId: String, type: String?): Boolean

    /**
     * Sends a new message to the given children or teachers (all of them when [recipients] is null).
     */
    suspend fun sendMessage(classId: String, pupilId: String?, info: SendMessageInfo, recipients: List<String>?)

    suspend fun getMessageRecipients(classId: String, pupilId: String?): List<MessageRecipient>

    /** The recipients of a message the user sent, with who signed and who attends. */
    suspend fun getSentMessageRecipients(messageId: String, classId: String, pupilId: String?): List<SentMessageRecipient>

    suspend fun getMessageTemplates(schoolId: String): List<MessageTemplates>

    /**
     * Changes a sent message's note; with [notify] its recipients are told again.
     */
    suspend fun updateMessageNote(messageId: String, classId: String, note: String, notify: Boolean)
    /** Adds [amount] to what a pupil paid for a payment request, as a cash payment the teacher marks. */
    suspend fun changePaymentPaidAmount(paymentRequestId: String, pupilId: String, amount: Float, currency: String)

    suspend fun getPaymentMethods(schoolId: String): List<PaymentMethodResponse>

    /** A child's part of a payment request, as its parent sees it. */
    fun getPaymentMemberForParent(schoolId: String, messageId: String, pupilId: String, forcePull: Boolean): Flow<PaymentMemberResponse>
}
