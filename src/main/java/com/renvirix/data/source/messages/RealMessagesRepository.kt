/*
 * Implements MessagesRepository over a local and a remote source. Lists, messages, interviews,
 * meetings and slots go through cached: with withSync the backend is asked and its answer stored,
 * otherwise the stored copy is used and the backend is asked only when none is stored. Every other
 * call goes straight to the remote source and leaves the stored copies as they were until the next
 * sync.
 */
package com.renvirix.data.source.messages

import com.renvirix.data.entities.SendMessageInfo
import com.renvirix.data.source.cached
import com.renvirix.data.source.messages.local.MessagesLocalDataSource
import com.renvirix.data.source.messages.remote.MessagesRemoteDataSource
import kotlinx.coroutines.flow.flow

class RealMessagesRepository(
    private val local: MessagesLocalDataSource,
    private val remote: MessagesRemoteDataSource
) : MessagesRepository {

    /**
     * The local source joins class, pupil, tab and filter with slashes to form the key, and a null
     * pupilId becomes the text null. For example, class c1, no pupil, tab inbox and filter x give
     * the key c1/null/inbox/x.
     */
    override suspend fun getMessages(classId: String, pupilId: String?, tab: String, filter: String, pageNumber: Int, withSync: Boolean) =
        cached(withSync, { local.getMessages(listOf(classId, pupilId, tab, filter), pageNumber) }) {
            // The fetched page is stored under the same key and page number it was read by, so the
            // next read without sync finds it.
            remote.getMessages(classId, pupilId, tab, filter, pageNumber)
                .also { local.saveMessages(listOf(classId, pupilId, tab, filter), pageNumber, it) }
        }

    /**
     * A message is stored under its messageId alone; classId and pupilId only shape the backend
     * request.
     */
    override suspend fun getMessage(messageId: String, classId: String, pupilId: String?, withSync: Boolean) =
        cached(withSync, { local.getMessage(messageId) }) { remote.getMessage(messageId, classId, pupilId).also(local::saveMessage) }

    /**
     * Changes made at the backend, such as this one, do not touch the stored pages or message.
     */
    override suspend fun markMessageAsRead(messageId: String, classId: String, pupilId: String?) =
        remote.markMessageAsRead(messageId, classId, pupilId)

    override suspend fun markMessageDone(messageId: String, classId: String, pupilId: String?, isDone: Boolean) =
        remote.markMessageDone(messageId, classId, pupilId, isDone)

    override suspend fun signMessage(messageId: String, classId: String, pupilId: String?) =
        remote.signMessage(messageId, classId, pupilId)

    override suspend fun getUnreadMessagesInfo(classId: String, pupilId: String?) = remote.getUnreadMessagesInfo(classId, pupilId)

    override suspend fun getParentTeacherInterviews(classId: String, withSync: Boolean) =
        cached(withSync, { local.getInterviews(classId) }) {
            remote.getParentTeacherInterviews(classId).also { local.saveInterviews(classId, it) }
        }

    /**
     * Meetings are stored per class and pupil, so for class c1 a null pupil gives the key c1/null.
     */
    override suspend fun getParentTeacherMeetings(classId: String, pupilId: String?, withSync: Boolean) =
        cached(withSync, { local.getMeetings("$classId/$pupilId") }) {
            remote.getParentTeacherMeetings(classId, pupilId).also { local.saveMeetings("$classId/$pupilId", it) }
        }

    /**
     * Slots use the same class/pupil key as meetings but a separate stored kind.
     */
    override suspend fun getMeetingSlots(classId: String, pupilId: String?, withSync: Boolean) =
        cached(withSync, { local.getSlots("$classId/$pupilId") }) {
            remote.getMeetingSlots(classId, pupilId).also { local.saveSlots("$classId/$pupilId", it) }
        }

    override suspend fun isFeatureLimitReached(schoolId: String, type: String?) = remote.isFeatureLimitReached(schoolId, type)

    override suspend fun sendMessage(classId: String, pupilId: String?, info: SendMessageInfo, recipients: List<String>?) =
        remote.sendMessage(classId, pupilId, info, recipients)

    override suspend fun getMessageRecipients(classId: String, pupilId: String?) = remote.getMessageRecipients(classId, pupilId)

    override suspend fun getSentMessageRecipients(messageId: String, classId: String, pupilId: String?) =
        remote.getSentMessageRecipients(messageId, classId, pupilId)

    override suspend fun getMessageTemplates(schoolId: String) = remote.getMessageTemplates(schoolId)

    override suspend fun updateMessageNote(messageId: String, classId: String, note: String, notify: Boolean) =
        remote.updateMessageNote(messageId, classId, note, notify)
    override suspend fun changePaymentPaidAmount(paymentRequestId: String, pupilId: String, amount: Float, currency: String) =
        remote.changePaymentPaidAmount(paymentRequestId, pupilId, amount, currency)

    override suspend fun getPaymentMethods(schoolId: String) = remote.getPaymentMethods(schoolId)

    /**
     * Each collection of the flow makes one backend call and emits its result once; nothing is
     * stored.
     */
    override fun getPaymentMemberForParent(schoolId: String, messageId: String, pupilId: String, forcePull: Boolean) =
        flow { emit(remote.getPaymentMemberForParent(schoolId, messageId, pupilId)) }
}
