/*
 * Maps a class's message calls, and a few payment calls, onto one Retrofit interface created from
 * the remote facade. Each public method forwards its arguments to the matching MessagesService
 * method inside remoteFacade.execute and returns what that yields. A nullable pupilId is sent as a
 * query parameter, which Retrofit leaves out of the URL when it is null, so the same call serves
 * the class and one child in it. Only sendMessage shapes its request: it serializes a SendBody
 * with Gson, formatting the date through iso, and adds one multipart part per attachment.
 */
package com.renvirix.data.source.messages.remote

import com.google.gson.Gson
import com.renvirix.data.entities.MessageRecipient
import com.renvirix.data.entities.MessageTemplates
import com.renvirix.data.entities.Messages
import com.renvirix.data.entities.SendMessageInfo
import com.renvirix.data.entities.SentMessageRecipient
import com.renvirix.data.entities.ParentTeacherInterviews
import com.renvirix.data.entities.ParentTeacherMeetings
import com.renvirix.data.entities.UnreadMessageInfo
import com.renvirix.data.facades.RemoteFacade
import com.renvirix.data.model.message.MessageInfoItem
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import com.renvirix.data.entities.messages.payment.response.PaymentMemberResponse
import com.renvirix.data.entities.messages.payment.response.PaymentMethodResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Multipart
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The messages endpoints of a class, or of a child in it when pupilId is given.
 */
class MessagesRemoteDataSource(private val remoteFacade: RemoteFacade, private val gson: Gson) {

    /**
     * Created once per data source, this proxy is shared by every method below.
     */
    private val service = remoteFacade.create(MessagesService::class.java)

    /**
     * tab and filter are passed through as strings, and pageNumber goes out as the page query
     * parameter; the result is one page of MessageInfoItem.
     */
    suspend fun getMessages(classId: String, pupilId: String?, tab: String, filter: String, pageNumber: Int) =
        remoteFacade.execute { service.getMessages(classId, pupilId, tab, filter, pageNumber) }

    suspend fun getMessage(messageId: String, classId: String, pupilId: String?) =
        remoteFacade.execute { service.getMessage(messageId, classId, pupilId) }

    /**
     * This and the next two actions have block bodies, so they discard what execute yields and
     * return Unit.
     */
    suspend fun markMessageAsRead(messageId: String, classId: String, pupilId: String?) {
        remoteFacade.execute { service.markMessageAsRead(messageId, classId, pupilId) }
    }

    suspend fun markMessageDone(messageId: String, classId: String, pupilId: String?, isDone: Boolean) {
        remoteFacade.execute { service.markMessageDone(messageId, classId, pupilId, isDone) }
    }

    suspend fun signMessage(messageId: String, classId: String, pupilId: String?) {
        remoteFacade.execute { service.signMessage(messageId, classId, pupilId) }
    }

    suspend fun getUnreadMessagesInfo(classId: String, pupilId: String?) =
        remoteFacade.execute { service.getUnreadMessagesInfo(classId, pupilId) }

    /**
     * Unlike the meetings call below, this one takes no pupilId.
     */
    suspend fun getParentTeacherInterviews(classId: String) = remoteFacade.execute { service.getParentTeacherInterviews(classId) }

    suspend fun getParentTeacherMeetings(classId: String, pupilId: String?) =
        remoteFacade.execute { service.getParentTeacherMeetings(classId, pupilId) }

    suspend fun getMeetingSlots(classId: String, pupilId: String?) = remoteFacade.execute { service.getMeetingSlots(classId, pupilId) }

    /**
     * type is put into the path between featureUnits and limitReached, and the answer is a single
     * Boolean.
     */
    suspend fun isFeatureLimitReached(schoolId: String, type: String?) =
        remoteFacade.execute { service.isFeatureLimitReached(schoolId, type) }

    suspend fun sendMessage(classId: String, pupilId: String?, info: SendMessageInfo, recipients: List<String>?) {
        remoteFacade.execute {
            // The Gson JSON of SendBody becomes the message part. info.date is formatted only when
            // present, so a missing date leaves date null; recipients may be null as well.
            val body = gson.toJson(SendBody(info.messageType, info.topic, info.content, info.date?.let(iso::format), info.isAttendanceRequired,
                info.isVideoLesson, info.options, recipients, info.amount))
            // Each attachment becomes a part named files, carrying its name as the file name and
            // the contents of the file at filePath. With no attachments the list is empty and only
            // the message part is sent.
            val files = info.attachments.map { MultipartBody.Part.createFormData("files", it.name, File(it.filePath).asRequestBody()) }
            // body.toRequestBody() wraps the JSON string without a media type.
            service.sendMessage(classId, pupilId, body.toRequestBody(), files)
        }
    }

    suspend fun getMessageRecipients(classId: String, pupilId: String?) = remoteFacade.execute { service.getMessageRecipients(classId, pupilId) }

    suspend fun getSentMessageRecipients(messageId: String, classId: String, pupilId: String?) =
        remoteFacade.execute { service.getSentMessageRecipients(messageId, classId, pupilId) }

    suspend fun getMessageTemplates(schoolId: String) = remoteFacade.execute { service.getMessageTemplates(schoolId) }

    suspend fun updateMessageNote(messageId: String, classId: String, note: String, notify: Boolean) {
        remoteFacade.execute { service.updateMessageNote(messageId, classId, NoteBody(note, notify)) }
    }

    /**
     * Gson writes these property names as the keys of the message JSON unless it is configured
     * otherwise, so renaming one changes the request.
     */
    private class SendBody(
        val messageType: String, val topic: String, val content: String, val date: String?, val isAttendanceRequired: Boolean,
        val isVideoLesson: Boolean, val options: List<String>, val recipients: List<String>?, val amount: Float?
    )

    /**
     * Writes instants in UTC with a literal Z suffix: a time of 09:30:00 UTC comes out ending in
     * T09:30:00Z. The Z is fixed text, so the time zone must stay UTC for it to hold.
     */
    private val iso = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }

    /**
     * The body of the note update, carrying note and notify as given.
     */
    private class NoteBody(val note: String, val notify: Boolean)
    /**
     * Unlike the other payment calls, this path names no school or class: the request id and
     * pupilId alone pick the member whose paid amount is set, with amount and currency sent in a
     * PaidAmountBody.
     */
    suspend fun changePaymentPaidAmount(paymentRequestId: String, pupilId: String, amount: Float, currency: String) {
        remoteFacade.execute { service.changePaymentPaidAmount(paymentRequestId, pupilId, PaidAmountBody(amount, currency)) }
    }

    suspend fun getPaymentMethods(schoolId: String) = remoteFacade.execute { service.getPaymentMethods(schoolId) }

    /**
     * Uses the same member path as PaymentService.getPaymentMember, putting pupilId in the key
     * slot.
     */
    suspend fun getPaymentMemberForParent(schoolId: String, messageId: String, pupilId: String) =
        remoteFacade.execute { service.getPaymentMember(schoolId, messageId, pupilId) }

    class PaidAmountBody(val amount: Float, val currency: String)

    interface MessagesService {
        @GET("api/SchoolClasses/{classId}/messages")
        suspend fun getMessages(
            @Path("classId") classId: String,
            @Query("pupilId") pupilId: String?,
            @Query("tab") tab: String,
            @Query("filter") filter: String,
            @Query("page") pageNumber: Int
        ): Response<List<MessageInfoItem>>

        /**
         * Path values bind by their annotation names, not by position, so id coming before classId
         * here is harmless.
         */
        @GET("api/SchoolClasses/{classId}/messages/{id}")
        suspend fun getMessage(@Path("id") id: String, @Path("classId") classId: String, @Query("pupilId") pupilId: String?): Response<Messages>

        @POST("api/SchoolClasses/{classId}/messages/{id}/read")
        suspend fun markMessageAsRead(@Path("id") id: String, @Path("classId") classId: String, @Query("pupilId") pupilId: String?): Response<Unit>

        @POST("api/SchoolClasses/{classId}/messages/{id}/done")
        suspend fun markMessageDone(
            @Path("id") id: String,
            @Path("classId") classId: String,
            @Query("pupilId") pupilId: String?,
            @Query("isDone") isDone: Boolean
        ): Response<Unit>

        @POST("api/SchoolClasses/{classId}/messages/{id}/signature")
        suspend fun signMessage(@Path("id") id: String, @Path("classId") classId: String, @Query("pupilId") pupilId: String?): Response<Unit>

        @GET("api/SchoolClasses/{classId}/messages/unread")
        suspend fun getUnreadMessagesInfo(@Path("classId") classId: String, @Query("pupilId") pupilId: String?): Response<UnreadMessageInfo>

        @GET("api/SchoolClasses/{classId}/parentTeacherInterviews")
        suspend fun getParentTeacherInterviews(@Path("classId") classId: String): Response<List<ParentTeacherInterviews>>

        @GET("api/SchoolClasses/{classId}/parentTeacherMeetings")
        suspend fun getParentTeacherMeetings(@Path("classId") classId: String, @Query("pupilId") pupilId: String?): Response<List<ParentTeacherMeetings>>

        /**
         * Meeting slots come back as MessageInfoItem, the same type the message list uses.
         */
        @GET("api/SchoolClasses/{classId}/meetingSlots")
        suspend fun getMeetingSlots(@Path("classId") classId: String, @Query("pupilId") pupilId: String?): Response<List<MessageInfoItem>>

        @GET("api/Schools/{schoolId}/featureUnits/{type}/limitReached")
        suspend fun isFeatureLimitReached(@Path("schoolId") schoolId: String, @Path("type") type: String?): Response<Boolean>

        /**
         * A multipart request made of the message JSON part plus zero or more file parts.
         */
        @Multipart
        @POST("api/SchoolClasses/{classId}/messages")
        suspend fun sendMessage(
            @Path("classId") classId: String,
            @Query("pupilId") pupilId: String?,
            @Part("message") message: RequestBody,
            @Part files: List<MultipartBody.Part>
        ): Response<Unit>

        @GET("api/SchoolClasses/{classId}/messageRecipients")
        suspend fun getMessageRecipients(@Path("classId") classId: String, @Query("pupilId") pupilId: String?): Response<List<MessageRecipient>>

        @GET("api/SchoolClasses/{classId}/messages/{id}/recipients")
        suspend fun getSentMessageRecipients(
            @Path("id") id: String, @Path("classId") classId: String, @Query("pupilId") pupilId: String?
        ): Response<List<SentMessageRecipient>>

        @GET("api/Schools/{schoolId}/messageTemplates")
        suspend fun getMessageTemplates(@Path("schoolId") schoolId: String): Response<List<MessageTemplates>>

        /**
         * body is typed Any, so the converter serializes whatever object is passed;
         * updateMessageNote passes a NoteBody.
         */
        @PUT("api/SchoolClasses/{classId}/messages/{id}/note")
        suspend fun updateMessageNote(@Path("id") id: String, @Path("classId") classId: String, @Body body: Any): Response<Unit>
        @POST("api/PaymentRequests/{id}/members/{pupilId}/paidAmount")
        suspend fun changePaymentPaidAmount(@Path("id") id: String, @Path("pupilId") pupilId: String, @Body body: PaidAmountBody): Response<Unit>

        @GET("api/Schools/{schoolId}/paymentMethods")
        suspend fun getPaymentMethods(@Path("schoolId") schoolId: String): Response<List<PaymentMethodResponse>>

        @GET("api/Schools/{schoolId}/paymentRequests/{id}/members/{key}")
        suspend fun getPaymentMember(@Path("schoolId") schoolId: String, @Path("id") id: String, @Path("key") key: String): Response<PaymentMemberResponse>
    }
}
