/*
 * Keeps an expanded flag that setExpanded turns into maxLines, 8 when collapsed and unlimited when
 * expanded. The click listener flips the flag and then tells the callback, while a setExpanded
 * call from code does not notify it.
 */
package com.renvirix.ui.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.text.HtmlCompat

/**
 * HTML text cut to a few lines until tapped; a tap toggles between short and full.
 */
class ExpandableHtmlTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    private var isExpanded = false
    private var onExpandedChanged: (Boolean) -> Unit = {}

    init {
        setExpanded(false)
        setOnClickListener {
            setExpanded(!isExpanded)
            onExpandedChanged(isExpanded)
        }
    }

    fun setContent(html: String?) {
        // Null becomes empty text, and trim strips leading and trailing whitespace from the parsed
        // result.
        text = HtmlCompat.fromHtml(html.orEmpty(), HtmlCompat.FROM_HTML_MODE_COMPACT).trim()
    }

    fun setExpanded(expanded: Boolean) {
        isExpanded = expanded
        maxLines = if (expanded) Int.MAX_VALUE else COLLAPSED_LINES
    }

    fun setOnExpandedChanged(listener: (Boolean) -> Unit) {
        onExpandedChanged = listener
    }

    private companion object {
        const val COLLAPSED_LINES = 8
    }
}
