package com.renvirix.common.extension

import java.util.Calendar
import java.util.Date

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
