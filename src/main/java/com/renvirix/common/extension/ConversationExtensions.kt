package com.renvirix.common.extension

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.ColorRes
import androidx.core.graphics.drawable.DrawableCompat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Tints the drawable with a colour resource on every Android version.
 */
fun Drawable.setTintVersionAware(context: Context, @ColorRes color: Int) =
    DrawableCompat.setTint(DrawableCompat.wrap(this), context.color(color))

/**
 * The time of day, as "14:05".
 */
fun Date.getFormattedDayTime(): String = SimpleDateFormat("HH:mm", Locale.getDefault()).format(this)

fun Date.toDDMMYYYY(): String = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(this)
