/*
 * Binds a toolbar layout whose only named child is a refresh image. The one-argument inflate
 * delegates with no parent and no attaching, and both overloads end in bind.
 */
package com.renvirix.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewbinding.ViewBinding
import com.renvirix.R

/**
 * View binding of layout_main_toolbar.
 */
class LayoutMainToolbarBinding private constructor(private val rootView: View, @JvmField val ivRefresh: ImageView) : ViewBinding {

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): LayoutMainToolbarBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): LayoutMainToolbarBinding =
            bind(inflater.inflate(R.layout.layout_main_toolbar, parent, false).also { if (attachToParent) parent?.addView(it) })

        @JvmStatic
        fun bind(view: View) = LayoutMainToolbarBinding(view, view.findViewById(R.id.iv_refresh))
    }
}
