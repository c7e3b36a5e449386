package com.renvirix.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import com.renvirix.R
import com.renvirix.common.extension.visibleOrGone

/**
 * A search field (id et_search) with a clear icon. While the field cannot take focus, a tap goes
 * to this view's own click listener.
 */
class CustomSearchView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private val editText: EditText
    private val clearIcon: ImageView

    init {
        inflate(context, R.layout.view_custom_search, this)
        editText = findViewById(R.id.et_search)
        clearIcon = findViewById(R.id.iv_clear)
        clearIcon.setOnClickListener { editText.text.clear() }
    }

    fun setVisibleClearIcon(visible: Boolean) = clearIcon.visibleOrGone(visible)

    fun setHintText(text: String) {
        editText.hint = text
    }

    override fun onInterceptTouchEvent(ev: MotionEvent) = !editText.isFocusableInTouchMode
}
