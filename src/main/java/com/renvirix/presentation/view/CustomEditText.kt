/*
 * Stacks an EditText above a red error TextView in a vertical LinearLayout. Its small setters
 * forward to the EditText. setState drives the error line: an Error shows its message, and
 * Validate clears and hides the line. The listener setters adapt the platform's text watcher and
 * focus callback to this class's one-method interfaces.
 */
package com.renvirix.presentation.view

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.renvirix.common.extension.visibleOrGone

/**
 * A text field with its error line below it.
 */
class CustomEditText(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    sealed class State {
        class Error(val msg: String) : State()
        object Validate : State()
    }

    enum class InputTypes(val type: Int) {
        EMAIL(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS),
        PASSWORD(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
    }

    interface OnTextChanged {
        fun onTextChanged(text: Editable?)
    }

    interface OnFocusChanged {
        fun onFocusChanged(hasFocus: Boolean)
    }

    /**
     * Public so callers can reach the field directly, for example to read its text.
     */
    val etText = EditText(context)
    private val tvError = TextView(context).apply { setTextColor(Color.RED) }

    init {
        orientation = VERTICAL
        addView(etText)
        addView(tvError)
        // The view starts with the error line hidden.
        setState(State.Validate)
    }

    fun setState(state: State) {
        tvError.text = (state as? State.Error)?.msg
        tvError.visibleOrGone(state is State.Error)
    }

    fun setHint(hint: String) {
        etText.hint = hint
    }

    fun setInputType(type: InputTypes) {
        etText.inputType = type.type
    }

    /**
     * Each call adds another watcher, and earlier ones keep firing. Only afterTextChanged is
     * forwarded, with the field's current Editable.
     */
    fun setTextChangedListener(listener: OnTextChanged) = etText.addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        override fun afterTextChanged(s: Editable?) = listener.onTextChanged(s)
    })

    fun setOnFocusChangedListener(listener: OnFocusChanged) {
        // A new focus listener replaces the previous one, unlike the text listeners above.
        etText.setOnFocusChangeListener { _, hasFocus -> listener.onFocusChanged(hasFocus) }
    }
}
