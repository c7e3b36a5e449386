/*
 * HintView shows a string resource as centred white text on the hint background with equal padding
 * on every side. Each subclass fixes one hint's text and has the single-Context constructor that
 * HintWindowManager calls by reflection.
 */
package com.renvirix.ui.views.hint

import android.content.Context
import android.view.Gravity
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatTextView
import com.renvirix.R

/**
 * A hint's text in a bubble.
 */
open class HintView(context: Context, @StringRes text: Int) : AppCompatTextView(context) {
    init {
        setText(text)
        gravity = Gravity.CENTER
        setTextColor(context.getColor(android.R.color.white))
        setBackgroundResource(R.drawable.background_hint)
        val padding = resources.getDimensionPixelSize(R.dimen.hint_padding)
        setPadding(padding, padding, padding, padding)
    }
}

class HintBottomNavigationView(context: Context) : HintView(context, R.string.hint_bottom_navigation)

class HintConversationsView(context: Context) : HintView(context, R.string.hint_conversations)

class HintMoreFeaturesView(context: Context) : HintView(context, R.string.hint_more_features)

class HintTabsView(context: Context) : HintView(context, R.string.hint_class_tabs)
