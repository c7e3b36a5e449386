/*
 * Follows one pager at a time: setViewPager moves the single listener from the old pager to the
 * new one and refreshes the text, which is worked out again on each page selection.
 */
package com.renvirix.ui.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.viewpager.widget.ViewPager
import com.renvirix.R

/**
 * Shows which page of a ViewPager is on screen, as "2 of 5".
 */
class PageIndicatorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    private var pager: ViewPager? = null
    private val listener = object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) = update()
    }

    fun setViewPager(viewPager: ViewPager) {
        pager?.removeOnPageChangeListener(listener)
        pager = viewPager.apply { addOnPageChangeListener(listener) }
        update()
    }

    private fun update() {
        val count = pager?.adapter?.count ?: 0
        // One page or none leaves the text empty; index 1 of 5 pages shows as 2 of 5.
        text = if (count > 1) context.getString(R.string.number_of_number, pager!!.currentItem + 1, count) else ""
    }
}
