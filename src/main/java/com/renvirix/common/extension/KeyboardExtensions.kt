/*
 * Shows and hides the soft keyboard and watches whether it is visible. It works through window
 * insets, which come from the view tree.
 */
package com.renvirix.common.extension

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment

fun Fragment.hideKeyboard() {
    // This does nothing when the fragment has no view yet, or when its view has no insets
    // controller.
    view?.let { ViewCompat.getWindowInsetsController(it)?.hide(WindowInsetsCompat.Type.ime()) }
}

fun Fragment.showKeyboard() {
    view?.let { ViewCompat.getWindowInsetsController(it)?.show(WindowInsetsCompat.Type.ime()) }
}

/**
 * Calls [onChange] each time the soft keyboard appears or goes away.
 */
fun View.addOnKeyBoardVisibilityChange(onChange: (Boolean) -> Unit) {
    // The state starts as null, so the first layout with known insets always reports. After that,
    // only a real change from shown to hidden, or back, calls onChange.
    var visible: Boolean? = null
    viewTreeObserver.addOnGlobalLayoutListener {
        // Insets are null before the view is attached. Such a layout pass is skipped and does not
        // count as a change.
        val now = ViewCompat.getRootWindowInsets(this)?.isVisible(WindowInsetsCompat.Type.ime()) ?: return@addOnGlobalLayoutListener
        if (now != visible) {
            visible = now
            onChange(now)
        }
    }
}

fun Context.showSoftKeyboard(view: View) {
    getSystemService(InputMethodManager::class.java)?.showSoftInput(view, 0)
}
