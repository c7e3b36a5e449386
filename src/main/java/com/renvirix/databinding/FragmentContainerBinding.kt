/*
 * View binding for the container fragment that exposes only its root view, with no child views
 * looked up.
 */
package com.renvirix.databinding

import android.view.View
import androidx.viewbinding.ViewBinding

/**
 * View binding of fragment_container.
 */
class FragmentContainerBinding private constructor(private val rootView: View) : ViewBinding {

    override fun getRoot(): View = rootView

    companion object {
        /**
         * Only wraps the given view; nothing is looked up.
         */
        @JvmStatic
        fun bind(view: View) = FragmentContainerBinding(view)
    }
}
