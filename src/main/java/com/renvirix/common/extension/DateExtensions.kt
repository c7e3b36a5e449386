package com.renvirix.common.extension

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * The start of this date's day, as a key for grouping by day.
 */
fun Date.getToday(): Date = Calendar.getInstance().apply {
    time = this@getToday
    set(Calendar.HOUR_OF_DAY, 0)
    set(Calendar.MINUTE, 0)
    set(Calendar.SECOND, 0)
    set(Calendar.MILLISECOND, 0)
}.time

/**
 * The day of this date in UTC, as the plan dates are given.
 */
fun Date.toUTCString(): String =
    SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(this)

fun Date.toDDMMYYYY_SPACE_HHMM(): String = SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(this)
/**
 * The time of day of this date, as "HH:mm".
 */
fun Date.toHHmm(): String = SimpleDateFormat("HH:mm", Locale.getDefault()).format(this)
