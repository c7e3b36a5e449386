package com.renvirix.common.extension

import android.graphics.Typeface
import android.os.SystemClock
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes

fun View.visibleOrGone(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

/**
 * A click listener that ignores a second click within half a second.
 */
fun View.setOnSingleClickListener(block: () -> Unit) {
    var lastClick: Long? = null
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (lastClick.let { it == null || now - it >= 500 }) {
            lastClick = now
            block()
        }
    }
}

/**
 * Sets the text only when it differs, so a text field's own edits are not written back over it.
 */
fun TextView.setTextSafely(text: String?) {
    if (this.text.toString() != text.orEmpty()) setText(text)
}

/**
 * Shows the drawable tinted with the colour.
 */
fun ImageView.setImageResource(@DrawableRes id: Int, color: Int) {
    setImageResource(id)
    setColorFilter(color)
}

/**
 * Bold text for a chosen item, normal otherwise.
 */
fun TextView.setTextStyle(isBold: Boolean) {
    setTypeface(null, if (isBold) Typeface.BOLD else Typeface.NORMAL)
}
