/*
 * Reads and books the slots of one parent-teacher meeting in a class through two backend calls.
 * The pupil id travels as a query parameter and may be null, in which case Retrofit leaves it out
 * of the URL.
 */
package com.renvirix.data.source.meetings

import com.renvirix.data.facades.RemoteFacade
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import java.util.Date

/**
 * The slots of a parent-teacher meeting day and their booking, for a class or a child in it.
 */
class MeetingSlotsRemoteDataSource(private val remoteFacade: RemoteFacade) {

    private val service = remoteFacade.create(MeetingSlotsService::class.java)

    suspend fun getSlots(classId: String, meetingId: String, pupilId: String?) =
        remoteFacade.execute { service.getSlots(classId, meetingId, pupilId) }

    /**
     * The block body drops what execute yields, so callers get Unit.
     */
    suspend fun bookSlot(classId: String, meetingId: String, slotId: String, pupilId: String?) {
        remoteFacade.execute { service.bookSlot(classId, meetingId, slotId, pupilId) }
    }

    /** A slot; isMine when the child asked for has booked it. */
    class MeetingSlot(val id: String, val startDate: Date, val endDate: Date, val isBooked: Boolean, val isMine: Boolean)

    /**
     * Both paths nest the meeting under the class; the booking path also nests the slot under the
     * meeting.
     */
    interface MeetingSlotsService {
        @GET("api/SchoolClasses/{classId}/parentTeacherMeetings/{meetingId}/slots")
        suspend fun getSlots(
            @Path("classId") classId: String,
            @Path("meetingId") meetingId: String,
            @Query("pupilId") pupilId: String?
        ): Response<List<MeetingSlot>>

        /**
         * The booking POST sends no body; the slot is named in the path.
         */
        @POST("api/SchoolClasses/{classId}/parentTeacherMeetings/{meetingId}/slots/{slotId}/book")
        suspend fun bookSlot(
            @Path("classId") classId: String,
            @Path("meetingId") meetingId: String,
            @Path("slotId") slotId: String,
            @Query("pupilId") pupilId: String?
        ): Response<Unit>
    }
}
