package com.renvirix.data.enums

import android.content.Context
import com.renvirix.R
import com.renvirix.common.Constants

/**
 * The kinds of message, by the name the backend gives them.
 */
enum class MessageTemplate(val value: String) {
    ABSENCE(Constants.MessageTemplate.ABSENCE),
    MEDICAL(Constants.MessageTemplate.MEDICAL),
    ILLNESS(Constants.MessageTemplate.ILLNESS),
    EMERGENCY(Constants.MessageTemplate.EMERGENCY),
    BEHAVIOR(Constants.MessageTemplate.BEHAVIOR),
    LEAVING_TIME(Constants.MessageTemplate.LEAVING_TIME),
    HOMEWORK(Constants.MessageTemplate.HOMEWORK),
    SURVEY(Constants.MessageTemplate.SURVEY),
    MEETING(Constants.MessageTemplate.MEETING),
    TIMETABLE_CHANGE(Constants.MessageTemplate.TIMETABLE_CHANGE),
    EVENT(Constants.MessageTemplate.EVENT),
    EXCURSION(Constants.MessageTemplate.EXCURSION),
    SCHOOL_EVENT(Constants.MessageTemplate.SCHOOL_EVENT),
    APPOINTMENT(Constants.MessageTemplate.APPOINTMENT),
    PAYMENT(Constants.MessageTemplate.PAYMENT),
    UNDEFINED(Constants.MessageTemplate.UNDEFINED);

    /**
     * Whether the recipients may be asked to say if they attend.
     */
    fun canAttendanceRequired() = this in listOf(EVENT, EXCURSION, SCHOOL_EVENT, APPOINTMENT, MEETING)

    companion object {
        @JvmStatic
        fun getMessageTemplateByName(name: String?): MessageTemplate? = values().firstOrNull { it.value == name }

        /**
         * The label of a dated message's date ("%s" is the date), or 0 for kinds without one.
         */
        @JvmStatic
        @Suppress("UNUSED_PARAMETER")
        fun getAppointmentDateLabelResByName(context: Context, name: String?): Int = when (getMessageTemplateByName(name)) {
            MEETING -> R.string.meeting_date_label
            EVENT, EXCURSION, SCHOOL_EVENT, APPOINTMENT -> R.string.event_date_label
            HOMEWORK, PAYMENT, SURVEY -> R.string.due_date_label
            else -> 0
        }
    }
}
