package com.renvirix.data.source.messages.remote

import com.renvirix.data.entities.Messages
import com.renvirix.data.entities.ParentTeacherInterviews
import com.renvirix.data.entities.ParentTeacherMeetings
import com.renvirix.data.entities.UnreadMessageInfo
import com.renvirix.data.facades.RemoteFacade
import com.renvirix.data.model.message.MessageInfoItem
import com.renvirix.data.entities.messages.payment.response.PaymentMemberResponse
import com.renvirix.data.entities.messages.payment.response.PaymentMethodResponse
import retrofit2.http.Body
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The messages endpoints of a class, or of a child in it when pupilId is given.
 */
class MessagesRemoteDataSource(private val remoteFacade: RemoteFacade) {

    private val service = remoteFacade.create(MessagesService::class.java)

    suspend fun getMessages(classId: String, pupilId: String?, tab: String, filter: String, pageNumber: Int) =
        remoteFacade.execute { service.getMessages(classId, pupilId, tab, filter, pageNumber) }

    suspend fun getMessage(messageId: String, classId: String, pupilId: String?) =
        remoteFacade.execute { service.getMessage(messageId, classId, pupilId) }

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

    suspend fun getParentTeacherInterviews(classId: String) = remoteFacade.execute { service.getParentTeacherInterviews(classId) }

    suspend fun getParentTeacherMeetings(classId: String, pupilId: String?) =
        remoteFacade.execute { service.getParentTeacherMeetings(classId, pupilId) }

    suspend fun getMeetingSlots(classId: String, pupilId: String?) = remoteFacade.execute { service.getMeetingSlots(classId, pupilId) }

    suspend fun isFeatureLimitReached(schoolId: String, type: String?) =
        remoteFacade.execute { service.isFeatureLimitReached(schoolId, type) }

    suspend fun changePaymentPaidAmount(paymentRequestId: String, pupilId: String, amount: Float, currency: String) {
        remoteFacade.execute { service.changePaymentPaidAmount(paymentRequestId, pupilId, PaidAmountBody(amount, currency)) }
    }

    suspend fun getPaymentMethods(schoolId: String) = remoteFacade.execute { service.getPaymentMethods(schoolId) }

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

        @GET("api/SchoolClasses/{classId}/meetingSlots")
        suspend fun getMeetingSlots(@Path("classId") classId: String, @Query("pupilId") pupilId: String?): Response<List<MessageInfoItem>>

        @GET("api/Schools/{schoolId}/featureUnits/{type}/limitReached")
        suspend fun isFeatureLimitReached(@Path("schoolId") schoolId: String, @Path("type") type: String?): Response<Boolean>

        @POST("api/PaymentRequests/{id}/members/{pupilId}/paidAmount")
        suspend fun changePaymentPaidAmount(@Path("id") id: String, @Path("pupilId") pupilId: String, @Body body: PaidAmountBody): Response<Unit>

        @GET("api/Schools/{schoolId}/paymentMethods")
        suspend fun getPaymentMethods(@Path("schoolId") schoolId: String): Response<List<PaymentMethodResponse>>

        @GET("api/Schools/{schoolId}/paymentRequests/{id}/members/{key}")
        suspend fun getPaymentMember(@Path("schoolId") schoolId: String, @Path("id") id: String, @Path("key") key: String): Response<PaymentMemberResponse>
    }
}
