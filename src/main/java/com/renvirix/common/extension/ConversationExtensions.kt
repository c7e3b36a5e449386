package com.renvirix.common.extension

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.ColorRes
import androidx.core.graphics.drawable.DrawableCompat
import com.renvirix.utils.DateTimeUtils
import java.util.Date

/**
 * Tints the drawable with a colour resource on every Android version.
 */
fun Drawable.setTintVersionAware(context: Context, @ColorRes color: Int) =
    DrawableCompat.setTint(DrawableCompat.wrap(this), context.color(color))

/**
 * The time of day, as "14:05".
 */
fun Date.getFormattedDayTime(): String = DateTimeUtils.getFormattedDate(this, "HH:mm")

fun Date.toDDMMYYYY(): String = DateTimeUtils.getFormattedDate(this, "dd.MM.yyyy")
