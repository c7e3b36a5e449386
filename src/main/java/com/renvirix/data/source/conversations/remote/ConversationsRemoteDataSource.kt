/*
 * Wraps the backend's conversation and smart class chat endpoints. Each method builds a request
 * body or parts from its arguments, calls ConversationsService inside RemoteFacade.execute, and
 * returns what execute gives back, sometimes unwrapped to a single field. The school id always
 * travels as organizationId, whether in the query, in a body class or as a multipart part. Only
 * downloadAttachment writes anything locally, into a folder under cacheDir.
 */
package com.renvirix.data.source.conversations.remote

import com.renvirix.data.entities.AttachmentFile
import com.renvirix.data.entities.Conversation
import com.renvirix.data.entities.ConversationAttachment
import com.renvirix.data.entities.ConversationMessages
import com.renvirix.data.entities.ConversationOrgIdBody
import com.renvirix.data.entities.ConversationParticipantEntity
import com.renvirix.data.entities.ConversationStatus
import com.renvirix.data.entities.ProgressObject
import com.renvirix.data.entities.SchoolClasses
import com.renvirix.data.entities.smart_class.UserGroupItem
import com.renvirix.data.facades.RemoteFacade
import com.renvirix.domain.model.ParticipantInfo
import java.io.File
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming

/**
 * The backend's conversation calls; downloads go to [cacheDir].
 */
class ConversationsRemoteDataSource(private val remoteFacade: RemoteFacade, private val cacheDir: File) {

    /**
     * Created once from the ConversationsService interface declared below and used by every
     * method.
     */
    private val service = remoteFacade.create(ConversationsService::class.java)

    /**
     * The repository's sync passes page numbers starting at 1, with a pageSize of 10.
     */
    suspend fun getConversations(schoolId: String, page: Int, pageSize: Int) =
        remoteFacade.execute { service.getConversations(schoolId, page, pageSize) }

    suspend fun getConversation(conversationId: String) = remoteFacade.execute { service.getConversation(conversationId) }

    suspend fun changePinnedStatus(schoolId: String, conversationId: String, isPinned: Boolean) =
        remoteFacade.execute { service.changePinnedStatus(conversationId, PinBody(schoolId, isPinned)) }

    /**
     * Returns only the flag inside UnreadResponse, not the response object.
     */
    suspend fun hasUnreadConversations(schoolId: String) =
        remoteFacade.execute { service.hasUnreadConversations(schoolId) }.hasUnreadConversations

    suspend fun getMessages(conversationId: String) = remoteFacade.execute { service.getMessages(conversationId) }

    suspend fun getMessageFiles(conversationId: String, messageId: String) =
        remoteFacade.execute { service.getMessageFiles(conversationId, messageId) }

    suspend fun getFiles(conversationId: String, schoolId: String) =
        remoteFacade.execute { service.getFiles(conversationId, schoolId) }

    /** Each attachment gets a folder of its own and keeps its file name there. */
    suspend fun downloadAttachment(conversationId: String, attachmentId: String, name: String, schoolId: String): File {
        // The service method is marked @Streaming, so the body is read as a stream rather than
        // held in memory first.
        val body = remoteFacade.execute { service.downloadAttachment(conversationId, attachmentId, schoolId) }
        // For attachmentId a1 and name notes.pdf, the file is cacheDir/a1/notes.pdf. mkdirs
        // creates the folder when it is missing, an existing file of that name is overwritten, and
        // use closes both streams even when copying throws.
        return File(File(cacheDir, attachmentId).apply { mkdirs() }, name).also { file -> body.byteStream().use { file.outputStream().use(it::copyTo) } }
    }

    /**
     * inReplyToId is passed on as given, null included.
     */
    suspend fun sendMessage(schoolId: String, conversationId: String, text: String, inReplyToId: String?) =
        remoteFacade.execute { service.sendMessage(conversationId, MessageBody(schoolId, text, inReplyToId)) }

    suspend fun sendFiles(schoolId: String, conversationId: String, text: String, files: List<AttachmentFile>) =
        remoteFacade.execute {
            // Each file becomes its own part under the same form name, files, keeps its name as
            // the part's file name and is read from filePath with no media type set. The parts are
            // built inside the execute block.
            val parts = files.map { MultipartBody.Part.createFormData("files", it.name, File(it.filePath).asRequestBody()) }
            // schoolId and text go as separate plain parts, which toRequestBody encodes as UTF-8
            // since no media type is given.
            service.sendFiles(conversationId, schoolId.toRequestBody(), text.toRequestBody(), parts)
        }

    suspend fun translateMessage(schoolId: String, conversationId: String, messageId: String) =
        remoteFacade.execute { service.translateMessage(conversationId, messageId, ConversationOrgIdBody(schoolId)) }.text

    suspend fun createConversation(schoolId: String, topic: String, notes: String, userIds: List<String>) =
        remoteFacade.execute { service.createConversation(CreateBody(schoolId, topic, notes, userIds)) }

    suspend fun createSmartClassChat(schoolId: String, subject: String, description: String) =
        remoteFacade.execute { service.createSmartClassChat(SmartClassBody(schoolId, subject, description)) }

    /**
     * Returns the backend's ProgressObject unchanged.
     */
    suspend fun addUserGroups(chatId: String, schoolId: String, userGroups: List<UserGroupItem>) =
        remoteFacade.execute { service.addUserGroups(chatId, UserGroupsBody(schoolId, userGroups)) }

    suspend fun removeUserGroup(chatId: String, schoolId: String, userGroupId: String) =
        remoteFacade.execute { service.removeUserGroup(chatId, userGroupId, schoolId) }

    suspend fun getProgress(progressId: String) = remoteFacade.execute { service.getProgress(progressId) }

    suspend fun startSmartClassChat(chatId: String, schoolId: String) =
        remoteFacade.execute { service.startSmartClassChat(chatId, ConversationOrgIdBody(schoolId)) }

    /**
     * [action] is one of read, open, close and leave.
     */
    suspend fun changeState(conversationId: String, schoolId: String, action: String) =
        remoteFacade.execute { service.changeState(conversationId, action, ConversationOrgIdBody(schoolId)) }

    suspend fun setMembersReadonly(conversationId: String, schoolId: String, isReadOnly: Boolean) =
        remoteFacade.execute { service.setMembersReadonly(conversationId, ReadonlyBody(schoolId, isReadOnly)) }

    suspend fun deleteAttachment(conversationId: String, attachmentId: String, schoolId: String) =
        remoteFacade.execute { service.deleteAttachment(conversationId, attachmentId, schoolId) }

    suspend fun removeParticipant(conversationId: String, schoolId: String, participantId: String) =
        remoteFacade.execute { service.removeParticipant(conversationId, participantId, schoolId) }

    /**
     * Returns the backend's participant list as ParticipantInfo directly, with no entity type in
     * between.
     */
    suspend fun getMembers(conversationId: String) = remoteFacade.execute { service.getMembers(conversationId) }

    suspend fun changeRole(conversationId: String, schoolId: String, participantId: String, role: String) =
        remoteFacade.execute { service.changeRole(conversationId, participantId, RoleBody(schoolId, role)) }

    suspend fun getConversationStatus(schoolId: String) = remoteFacade.execute { service.getConversationStatus(schoolId) }

    suspend fun getParticipants(isCreate: Boolean, schoolId: String, filter: String, classesIds: List<String>?, roles: List<String>?) =
        remoteFacade.execute { service.getParticipants(schoolId, isCreate, filter, classesIds, roles) }

    suspend fun getClasses(schoolId: String, conversationId: String?) =
        remoteFacade.execute { service.getClasses(schoolId, conversationId) }

    /**
     * Request bodies, each carrying the school as organizationId next to the call's own fields.
     */
    class PinBody(val organizationId: String, val pinned: Boolean)

    class MessageBody(val organizationId: String, val content: String, val inReplyToId: String?)

    class CreateBody(val organizationId: String, val topic: String, val notes: String, val userIds: List<String>)

    class SmartClassBody(val organizationId: String, val subject: String, val description: String)

    class UserGroupsBody(val organizationId: String, val userGroups: List<UserGroupItem>)

    class RoleBody(val organizationId: String, val role: String)

    class ReadonlyBody(val organizationId: String, val isReadOnly: Boolean)

    /**
     * Response shapes that hasUnreadConversations and translateMessage unwrap.
     */
    class UnreadResponse(val hasUnreadConversations: Boolean)

    class TranslationResponse(val text: String)

    /**
     * Retrofit declarations of the endpoints; every method suspends and returns the raw Response
     * for RemoteFacade.execute to handle.
     */
    interface ConversationsService {
        @GET("api/conversations")
        suspend fun getConversations(
            @Query("organizationId") schoolId: String,
            @Query("page") page: Int,
            @Query("pageSize") pageSize: Int
        ): Response<List<Conversation>>

        @GET("api/conversations/unread")
        suspend fun hasUnreadConversations(@Query("organizationId") schoolId: String): Response<UnreadResponse>

        @GET("api/conversations/status")
        suspend fun getConversationStatus(@Query("organizationId") schoolId: String): Response<ConversationStatus>

        @GET("api/conversations/participants")
        suspend fun getParticipants(
            @Query("organizationId") schoolId: String,
            @Query("isCreate") isCreate: Boolean,
            @Query("filter") filter: String,
            @Query("classesIds") classesIds: List<String>?,
            @Query("roles") roles: List<String>?
        ): Response<List<ConversationParticipantEntity>>

        @GET("api/conversations/classes")
        suspend fun getClasses(
            @Query("organizationId") schoolId: String,
            @Query("conversationId") conversationId: String?
        ): Response<List<SchoolClasses>>

        @POST("api/conversations")
        suspend fun createConversation(@Body body: CreateBody): Response<Conversation>

        @POST("api/smart-class-chats")
        suspend fun createSmartClassChat(@Body body: SmartClassBody): Response<Conversation>

        @POST("api/smart-class-chats/{id}/user-groups")
        suspend fun addUserGroups(@Path("id") chatId: String, @Body body: UserGroupsBody): Response<ProgressObject>

        /**
         * DELETE calls carry the school id in the query, since they send no body.
         */
        @DELETE("api/smart-class-chats/{id}/user-groups/{userGroupId}")
        suspend fun removeUserGroup(
            @Path("id") chatId: String,
            @Path("userGroupId") userGroupId: String,
            @Query("organizationId") schoolId: String
        ): Response<Unit>

        @GET("api/smart-class-chats/progress/{progressId}")
        suspend fun getProgress(@Path("progressId") progressId: String): Response<ProgressObject>

        @POST("api/smart-class-chats/{id}/start")
        suspend fun startSmartClassChat(@Path("id") chatId: String, @Body body: ConversationOrgIdBody): Response<Unit>

        @GET("api/conversations/{id}")
        suspend fun getConversation(@Path("id") conversationId: String): Response<Conversation>

        /**
         * The pin, readonly, state, start and translate calls send the school inside a body
         * instead of the query.
         */
        @POST("api/conversations/{id}/pin")
        suspend fun changePinnedStatus(@Path("id") conversationId: String, @Body body: PinBody): Response<Unit>

        @POST("api/conversations/{id}/readonly")
        suspend fun setMembersReadonly(@Path("id") conversationId: String, @Body body: ReadonlyBody): Response<Unit>

        /**
         * One endpoint serves every state change, chosen by the action path segment.
         */
        @POST("api/conversations/{id}/state/{action}")
        suspend fun changeState(
            @Path("id") conversationId: String,
            @Path("action") action: String,
            @Body body: ConversationOrgIdBody
        ): Response<Unit>

        @GET("api/conversations/{id}/participants")
        suspend fun getMembers(@Path("id") conversationId: String): Response<List<ParticipantInfo>>

        @POST("api/conversations/{id}/participants/{participantId}/role")
        suspend fun changeRole(
            @Path("id") conversationId: String,
            @Path("participantId") participantId: String,
            @Body body: RoleBody
        ): Response<Unit>

        @DELETE("api/conversations/{id}/participants/{participantId}")
        suspend fun removeParticipant(
            @Path("id") conversationId: String,
            @Path("participantId") participantId: String,
            @Query("organizationId") schoolId: String
        ): Response<Unit>

        /**
         * Messages are read with no paging; the whole list comes back at once.
         */
        @GET("api/conversations/{id}/messages")
        suspend fun getMessages(@Path("id") conversationId: String): Response<List<ConversationMessages>>

        @POST("api/conversations/{id}/messages")
        suspend fun sendMessage(@Path("id") conversationId: String, @Body body: MessageBody): Response<Unit>

        /**
         * A multipart form: two named parts for school and content, then a list of file parts that
         * already carry their own form name.
         */
        @Multipart
        @POST("api/conversations/{id}/attachments")
        suspend fun sendFiles(
            @Path("id") conversationId: String,
            @Part("organizationId") schoolId: RequestBody,
            @Part("content") content: RequestBody,
            @Part files: List<MultipartBody.Part>
        ): Response<Unit>

        @POST("api/conversations/{id}/messages/{messageId}/translate")
        suspend fun translateMessage(
            @Path("id") conversationId: String,
            @Path("messageId") messageId: String,
            @Body body: ConversationOrgIdBody
        ): Response<TranslationResponse>

        @GET("api/conversations/{id}/messages/{messageId}/attachments")
        suspend fun getMessageFiles(
            @Path("id") conversationId: String,
            @Path("messageId") messageId: String
        ): Response<List<ConversationAttachment>>

        @GET("api/conversations/{id}/attachments")
        suspend fun getFiles(
            @Path("id") conversationId: String,
            @Query("organizationId") schoolId: String
        ): Response<List<ConversationAttachment>>

        /**
         * Streaming keeps Retrofit from reading the whole download into memory before returning
         * the ResponseBody.
         */
        @Streaming
        @GET("api/conversations/{id}/attachments/{attachmentId}")
        suspend fun downloadAttachment(
            @Path("id") conversationId: String,
            @Path("attachmentId") attachmentId: String,
            @Query("organizationId") schoolId: String
        ): Response<ResponseBody>

        @DELETE("api/conversations/{id}/attachments/{attachmentId}")
        suspend fun deleteAttachment(
            @Path("id") conversationId: String,
            @Path("attachmentId") attachmentId: String,
            @Query("organizationId") schoolId: String
        ): Response<Unit>
    }
}
