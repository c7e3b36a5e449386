package com.renvirix.common.extension

import com.renvirix.utils.DateTimeUtils
import java.util.Date
import java.util.Locale

/** An amount with two decimals, e.g. 12.5 as "12.50". */
fun Float.toDoubleFormatString(): String = String.format(Locale.getDefault(), "%.2f", this)

/** Groups the text, e.g. an IBAN in fours: "DE89 3704 0044". */
fun String.addSpaceEveryNthCharacter(n: Int): String = chunked(n).joinToString(" ")

fun Date.toDDMMYY(): String = DateTimeUtils.getFormattedDate(this, "dd.MM.yy")
