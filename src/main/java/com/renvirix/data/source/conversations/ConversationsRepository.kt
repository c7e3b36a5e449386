/*
 * Groups every conversation operation the app needs, from paged lists and messages through sends,
 * state and role changes, to smart class chats that gain members through user groups. The boolean
 * flags on reads choose between the stored copy and a fresh fetch, and pageNumber counts pages of
 * PAGE_SIZE.
 */
package com.renvirix.data.source.conversations

import com.renvirix.data.entities.AttachmentFile
import com.renvirix.data.entities.Conversation
import com.renvirix.data.entities.ConversationAttachment
import com.renvirix.data.entities.ConversationMessages
import com.renvirix.data.entities.ConversationStatus
import com.renvirix.data.entities.ProgressObject
import com.renvirix.data.entities.SchoolClasses
import com.renvirix.data.entities.smart_class.UserGroupItem
import com.renvirix.data.source.conversations.remote.ConversationParticipantPaging
import com.renvirix.domain.model.ParticipantInfo
import java.io.File

/**
 * The signed-in user's conversations: lists are kept locally and synced from the backend, every
 * change is made at the backend.
 */
interface ConversationsRepository {

    /**
     * Pages 1 to [pageNumber] of the school's conversations, synced first when [withSync].
     */
    suspend fun getConversations(schoolId: String, withSync: Boolean, pageNumber: Int): List<Conversation>

    /**
     * In RealConversationsRepository, force false returns the stored conversation when there is
     * one, and force true always asks the backend.
     */
    suspend fun getConversationById(conversationId: String, force: Boolean): Conversation

    suspend fun changePinnedStatus(schoolId: String, conversationId: String, isPinned: Boolean)

    suspend fun hasUnreadConversations(schoolId: String): Boolean

    /**
     * Works like getConversationById, except that an empty stored list also counts as nothing
     * stored, so force false still fetches in that case.
     */
    suspend fun getConversationMessages(conversationId: String, force: Boolean): List<ConversationMessages>

    suspend fun getConversationMessageFiles(conversationId: String, messageId: String): List<ConversationAttachment>

    suspend fun getConversationFiles(conversationId: String, schoolId: String): List<ConversationAttachment>

    /**
     * Returns the local File the attachment was written to, not its bytes.
     */
    suspend fun downloadAttachment(conversationId: String, attachmentId: String, name: String, schoolId: String): File

    suspend fun sendMessage(schoolId: String, conversationId: String, text: String, inReplyToId: String?)

    suspend fun sendFiles(schoolId: String, conversationId: String, text: String, files: List<AttachmentFile>)

    /**
     * Returns the translated text of one message.
     */
    suspend fun translateMessage(schoolId: String, conversationId: String, messageId: String): String

    suspend fun createConversation(schoolId: String, topic: String, notes: String, userIds: List<String>): Conversation

    suspend fun createSmartClassChat(schoolId: String, subject: String, description: String): Conversation

    /**
     * Adding the classes' members runs at the backend: the progress tells when it is done.
     */
    suspend fun addUserGroupsToChat(chatId: String, schoolId: String, userGroups: List<UserGroupItem>): ProgressObject

    /**
     * Reads a ProgressObject by id, for following work that addUserGroupsToChat started.
     */
    suspend fun getProgress(progressId: String): ProgressObject

    suspend fun startSmartClassChat(chatId: String, schoolId: String)

    suspend fun removeUserGroupFromChat(chatId: String, schoolId: String, userGroupId: String)

    /**
     * This call and the open, close and leave calls below differ only in the state they ask the
     * backend for.
     */
    suspend fun markAsReadConversation(schoolId: String, conversationId: String)

    suspend fun openConversation(conversationId: String, schoolId: String)

    suspend fun closeConversation(conversationId: String, schoolId: String)

    suspend fun leaveConversation(conversationId: String, schoolId: String)

    suspend fun setMembersReadonly(conversationId: String, schoolId: String, isReadOnly: Boolean)

    suspend fun deleteAttachment(conversationId: String, attachmentId: String, schoolId: String)

    suspend fun removeParticipantFromConversation(conversationId: String, schoolId: String, participantId: String)

    suspend fun getConversationMembers(conversationId: String): List<ParticipantInfo>

    suspend fun changeParticipantRole(conversationId: String, schoolId: String, participantId: String, role: String)

    suspend fun getConversationStatus(schoolId: String): ConversationStatus

    /**
     * classesIds and roles may be null to leave that filter out; the result wraps a flow of items
     * that is read later.
     */
    suspend fun getParticipants(
        isCreate: Boolean,
        schoolId: String,
        filter: String,
        classesIds: List<String>?,
        roles: List<String>?
    ): ConversationParticipantPaging

    /**
     * The school's classes, or those of one conversation when [conversationId] is given.
     */
    suspend fun getConversationClasses(schoolId: String, conversationId: String?): List<SchoolClasses>

    companion object {
        // Conversations per page, used both in the requests to the backend and in the take of
        // getConversations.
        const val PAGE_SIZE = 10
        // The largest page number whose product with PAGE_SIZE still fits in an Int: 2147483647 /
        // 10 = 214748364, and 214748364 * 10 = 2147483640, so passing it returns every stored
        // conversation without overflow.
        const val ALL_PAGES = Int.MAX_VALUE / PAGE_SIZE
    }
}
