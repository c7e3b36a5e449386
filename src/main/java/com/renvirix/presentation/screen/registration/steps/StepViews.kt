package com.renvirix.presentation.screen.registration.steps

import android.view.View
import android.widget.TextView
import androidx.annotation.IdRes
import com.renvirix.R
import com.renvirix.common.extension.setOnSingleClickListener

/** The trimmed text of a field of a step; null when empty. */
internal fun View.text(@IdRes id: Int): String? = findViewById<TextView>(id).text.toString().trim().ifEmpty { null }

internal fun View.onContinue(block: () -> Unit) = findViewById<View>(R.id.btn_continue).setOnSingleClickListener(block)
