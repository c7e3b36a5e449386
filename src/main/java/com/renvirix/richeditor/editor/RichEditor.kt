package com.renvirix.richeditor.editor

import android.content.Context
import android.graphics.Typeface
import android.text.Spanned
import android.text.style.StyleSpan
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.text.HtmlCompat
import androidx.core.widget.doAfterTextChanged

/**
 * A text field whose content is read and written as HTML.
 */
class RichEditor @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    interface OnTextChangeListener {
        fun onTextChange(text: String)
    }

    /**
     * A text of spaces only is empty: its paragraph markup would not read as blank.
     */
    var html: String
        get() = text?.takeIf { it.isNotBlank() }?.let { HtmlCompat.toHtml(it, HtmlCompat.TO_HTML_PARAGRAPH_LINES_CONSECUTIVE).trim() }.orEmpty()
        set(value) = setText(HtmlCompat.fromHtml(value, HtmlCompat.FROM_HTML_MODE_COMPACT).trim())

    fun setOnTextChangeListener(listener: OnTextChangeListener) {
        doAfterTextChanged { listener.onTextChange(html) }
    }

    fun focusEditor() {
        requestFocus()
    }

    /**
     * Makes the selected text bold, or plain again when it already is.
     */
    fun toggleBold() {
        val text = text ?: return
        val start = selectionStart
        val end = selectionEnd
        val spans = text.getSpans(start, end, StyleSpan::class.java).filter { it.style == Typeface.BOLD }
        if (spans.isEmpty()) text.setSpan(StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        else spans.forEach(text::removeSpan)
    }
}
