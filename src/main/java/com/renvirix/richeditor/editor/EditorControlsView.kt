/*
 * Adds one Bold button that calls toggleBold on the RichEditor attached through setRichEditor.
 */
package com.renvirix.richeditor.editor

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.renvirix.R

/**
 * The formatting controls of a [RichEditor].
 */
class EditorControlsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    /**
     * Null until setRichEditor is called; a tap before then does nothing.
     */
    private var editor: RichEditor? = null

    init {
        addView(TextView(context).apply {
            setText(R.string.bold)
            setTypeface(typeface, Typeface.BOLD)
            setPadding(PADDING, PADDING, PADDING, PADDING)
            setOnClickListener { editor?.toggleBold() }
        })
    }

    fun setRichEditor(editor: RichEditor) {
        this.editor = editor
    }

    private companion object {
        /**
         * In pixels, as setPadding takes them.
         */
        const val PADDING = 16
    }
}
