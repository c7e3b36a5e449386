/*
 * Implements ConversationsRepository over a remote and a local source. Conversation lists are
 * always served from the local store after an optional full sync, single conversations and
 * messages go through cached, and every change and most other reads go straight to the backend.
 * Only the conversation list and messages are written locally, and a pin change triggers a full
 * sync so the stored list matches the backend afterwards.
 */
package com.renvirix.data.source.conversations

import com.renvirix.data.entities.AttachmentFile
import com.renvirix.data.entities.Conversation
import com.renvirix.data.entities.smart_class.UserGroupItem
import com.renvirix.data.source.cached
import com.renvirix.data.source.conversations.ConversationsRepository.Companion.PAGE_SIZE
import com.renvirix.data.source.conversations.local.ConversationsLocalDataSource
import com.renvirix.data.source.conversations.remote.ConversationParticipantPaging
import com.renvirix.data.source.conversations.remote.ConversationParticipantPaging.ConversationParticipantsPagerData
import com.renvirix.data.source.conversations.remote.ConversationsRemoteDataSource
import kotlinx.coroutines.flow.flow

/**
 * Lists are read from the local copy, which a sync replaces with every page the backend has.
 */
class RealConversationsRepository(
    private val remote: ConversationsRemoteDataSource,
    private val local: ConversationsLocalDataSource
) : ConversationsRepository {

    /**
     * pageNumber 3 gives the first 30 stored conversations and 0 gives none, while a negative
     * number makes take throw IllegalArgumentException. The sync finishes before the read, so the
     * read sees the new copy.
     */
    override suspend fun getConversations(schoolId: String, withSync: Boolean, pageNumber: Int): List<Conversation> {
        if (withSync) sync(schoolId)
        return local.getConversations(schoolId).take(pageNumber * PAGE_SIZE)
    }

    /**
     * Asks for page after page until one is not full.
     */
    private suspend fun sync(schoolId: String) {
        // Pages are collected in memory and saved only once the last one has arrived, so a request
        // that throws leaves the stored list as it was.
        val conversations = mutableListOf<Conversation>()
        do {
            // The next page number follows from how many conversations have arrived: 0 gives page
            // 1 and 10 gives page 2. With 25 conversations the pages hold 10, 10 and 5, and the
            // loop stops after three requests; with exactly 20, a third, empty page is needed to
            // stop it.
            val page = remote.getConversations(schoolId, conversations.size / PAGE_SIZE + 1, PAGE_SIZE)
            conversations += page
        } while (page.size == PAGE_SIZE)
        local.saveConversations(schoolId, conversations)
    }

    /**
     * force true skips the stored copy; the conversation fetched from the backend is returned but
     * not saved locally.
     */
    override suspend fun getConversationById(conversationId: String, force: Boolean) =
        cached(force, { local.getConversation(conversationId) }) { remote.getConversation(conversationId) }

    override suspend fun changePinnedStatus(schoolId: String, conversationId: String, isPinned: Boolean) {
        // The pin is changed first and the whole list is synced afterwards, so the stored list
        // picks up the backend's new state.
        remote.changePinnedStatus(schoolId, conversationId, isPinned)
        sync(schoolId)
    }

    override suspend fun hasUnreadConversations(schoolId: String) = remote.hasUnreadConversations(schoolId)

    override suspend fun getConversationMessages(conversationId: String, force: Boolean) =
        cached(force, { local.getMessages(conversationId).ifEmpty { null } }) {
            // Fetched messages are saved under the conversation id before they are returned, so
            // the next unforced read is local.
            remote.getMessages(conversationId).also { local.saveMessages(conversationId, it) }
        }

    override suspend fun getConversationMessageFiles(conversationId: String, messageId: String) =
        remote.getMessageFiles(conversationId, messageId)

    override suspend fun getConversationFiles(conversationId: String, schoolId: String) =
        remote.getFiles(conversationId, schoolId)

    override suspend fun downloadAttachment(conversationId: String, attachmentId: String, name: String, schoolId: String) =
        remote.downloadAttachment(conversationId, attachmentId, name, schoolId)

    override suspend fun sendMessage(schoolId: String, conversationId: String, text: String, inReplyToId: String?) =
        remote.sendMessage(schoolId, conversationId, text, inReplyToId)

    override suspend fun sendFiles(schoolId: String, conversationId: String, text: String, files: List<AttachmentFile>) =
        remote.sendFiles(schoolId, conversationId, text, files)

    override suspend fun translateMessage(schoolId: String, conversationId: String, messageId: String) =
        remote.translateMessage(schoolId, conversationId, messageId)

    override suspend fun createConversation(schoolId: String, topic: String, notes: String, userIds: List<String>) =
        remote.createConversation(schoolId, topic, notes, userIds)

    override suspend fun createSmartClassChat(schoolId: String, subject: String, description: String) =
        remote.createSmartClassChat(schoolId, subject, description)

    override suspend fun addUserGroupsToChat(chatId: String, schoolId: String, userGroups: List<UserGroupItem>) =
        remote.addUserGroups(chatId, schoolId, userGroups)

    override suspend fun getProgress(progressId: String) = remote.getProgress(progressId)

    override suspend fun startSmartClassChat(chatId: String, schoolId: String) = remote.startSmartClassChat(chatId, schoolId)

    /**
     * The four state changes share one backend call and differ only in the action string: read,
     * open, close or leave.
     */
    override suspend fun markAsReadConversation(schoolId: String, conversationId: String) =
        remote.changeState(conversationId, schoolId, "read")

    override suspend fun openConversation(conversationId: String, schoolId: String) =
        remote.changeState(conversationId, schoolId, "open")

    override suspend fun removeUserGroupFromChat(chatId: String, schoolId: String, userGroupId: String) =
        remote.removeUserGroup(chatId, schoolId, userGroupId)

    override suspend fun closeConversation(conversationId: String, schoolId: String) =
        remote.changeState(conversationId, schoolId, "close")

    override suspend fun leaveConversation(conversationId: String, schoolId: String) =
        remote.changeState(conversationId, schoolId, "leave")

    override suspend fun setMembersReadonly(conversationId: String, schoolId: String, isReadOnly: Boolean) =
        remote.setMembersReadonly(conversationId, schoolId, isReadOnly)

    override suspend fun deleteAttachment(conversationId: String, attachmentId: String, schoolId: String) =
        remote.deleteAttachment(conversationId, attachmentId, schoolId)

    override suspend fun removeParticipantFromConversation(conversationId: String, schoolId: String, participantId: String) =
        remote.removeParticipant(conversationId, schoolId, participantId)

    override suspend fun getConversationMembers(conversationId: String) = remote.getMembers(conversationId)

    override suspend fun changeParticipantRole(conversationId: String, schoolId: String, participantId: String, role: String) =
        remote.changeRole(conversationId, schoolId, participantId, role)

    override suspend fun getConversationStatus(schoolId: String) = remote.getConversationStatus(schoolId)

    override suspend fun getParticipants(
        isCreate: Boolean,
        schoolId: String,
        filter: String,
        classesIds: List<String>?,
        roles: List<String>?
    ) = ConversationParticipantPaging(
        ConversationParticipantsPagerData(flow { emit(remote.getParticipants(isCreate, schoolId, filter, classesIds, roles)) })
    )

    override suspend fun getConversationClasses(schoolId: String, conversationId: String?) =
        remote.getClasses(schoolId, conversationId)
}
