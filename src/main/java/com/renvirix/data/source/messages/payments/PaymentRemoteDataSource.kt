/*
 * Turns a school's payment-request endpoints into Retrofit calls that run through the remote
 * facade. The service proxy is created once, when the data source is built. Each call goes through
 * service(), whose lambda has PaymentService as receiver and returns a Response that
 * remoteFacade.execute turns into the plain result.
 */
package com.renvirix.data.source.messages.payments

import com.renvirix.data.entities.messages.payment.response.PaymentDescriptionResponse
import com.renvirix.data.entities.messages.payment.response.PaymentMemberResponse
import com.renvirix.data.entities.messages.payment.response.PaymentResponse
import com.renvirix.data.facades.RemoteFacade
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The payment request endpoints of a school.
 */
class PaymentRemoteDataSource(private val remoteFacade: RemoteFacade) {

    private val service = remoteFacade.create(PaymentService::class.java)

    /**
     * T is taken from the Response<T> the lambda returns, so remote.service { getClassPayments(id)
     * } yields a List<PaymentResponse>. Inside, service refers to the property, not to this
     * function.
     */
    suspend fun <T> service(request: suspend PaymentService.() -> Response<T>): T = remoteFacade.execute { service.request() }

    interface PaymentService {
        @GET("api/Schools/{schoolId}/paymentRequests/{id}")
        suspend fun getPaymentDetails(@Path("schoolId") schoolId: String, @Path("id") id: String): Response<PaymentResponse>

        @GET("api/SchoolClasses/{classId}/paymentRequests")
        suspend fun getClassPayments(@Path("classId") classId: String): Response<List<PaymentResponse>>

        @GET("api/Schools/{schoolId}/paymentRequests/{id}/members")
        suspend fun getPaymentMembers(@Path("schoolId") schoolId: String, @Path("id") id: String): Response<List<PaymentMemberResponse>>

        /**
         * {key} carries the member's external key, the same value that getMemberPayments and
         * markAsUnpaid use.
         */
        @GET("api/Schools/{schoolId}/paymentRequests/{id}/members/{key}")
        suspend fun getPaymentMember(
            @Path("schoolId") schoolId: String,
            @Path("id") id: String,
            @Path("key") externalKey: String
        ): Response<PaymentMemberResponse>

        @GET("api/Schools/{schoolId}/paymentRequests/{id}/members/{key}/payments")
        suspend fun getMemberPayments(
            @Path("schoolId") schoolId: String,
            @Path("id") id: String,
            @Path("key") externalKey: String
        ): Response<List<PaymentDescriptionResponse>>

        /**
         * isClosed goes in the query, so one endpoint both closes (true) and reopens (false) a
         * request.
         */
        @POST("api/Schools/{schoolId}/paymentRequests/{id}/close")
        suspend fun closePayment(@Path("schoolId") schoolId: String, @Path("id") id: String, @Query("isClosed") isClosed: Boolean): Response<Unit>

        @POST("api/Schools/{schoolId}/paymentRequests/{id}/reminder")
        suspend fun sendReminder(@Path("schoolId") schoolId: String, @Path("id") id: String): Response<Unit>

        @POST("api/Schools/{schoolId}/paymentRequests/{id}/members/{key}/unpaid")
        suspend fun markAsUnpaid(@Path("schoolId") schoolId: String, @Path("id") id: String, @Path("key") externalKey: String): Response<Unit>
    }
}
