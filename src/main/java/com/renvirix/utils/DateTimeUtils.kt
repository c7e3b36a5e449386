/*
 * Day checks against the device clock and time zone, plus pattern formatting in the default
 * locale.
 */
package com.renvirix.utils

import android.text.format.DateUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateTimeUtils {

    fun isToday(date: Date) = DateUtils.isToday(date.time)

    /**
     * A date counts as yesterday when moving it one day forward lands on today.
     */
    fun isYesterday(date: Date) = DateUtils.isToday(date.time + DateUtils.DAY_IN_MILLIS)

    /**
     * "" for no date.
     */
    fun getFormattedDate(date: Date?, pattern: String): String =
        date?.let { SimpleDateFormat(pattern, Locale.getDefault()).format(it) }.orEmpty()

    /**
     * Compares day strings, so two times on the same local day match whatever their hours.
     */
    fun isSameDay(first: Date?, second: Date?) =
        first != null && second != null && getFormattedDate(first, "yyyyMMdd") == getFormattedDate(second, "yyyyMMdd")
}
