package com.renvirix.presentation.screen.foxdrive.folder

import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import com.renvirix.R

/**
 * The plain form of the drive's screens: a toolbar with the title and a back button, the views below it.
 */
fun Activity.simpleScreen(title: String?, vararg views: View): Toolbar {
    val toolbar = Toolbar(this).apply {
        this.title = title
        setNavigationIcon(R.drawable.ic_left)
        setNavigationOnClickListener { finish() }
    }
    setContentView(LinearLayout(this).apply {
        orientation = LinearLayout.VERTICAL
        addView(toolbar)
        views.forEach { addView(it, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)) }
    })
    return toolbar
}
