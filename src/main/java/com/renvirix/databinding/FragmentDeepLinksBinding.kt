/*
 * Wraps a root view without any child references. bind only stores the given view, which getRoot
 * returns unchanged.
 */
package com.renvirix.databinding

import android.view.View
import androidx.viewbinding.ViewBinding

/**
 * View binding of fragment_deep_links.
 */
class FragmentDeepLinksBinding private constructor(private val rootView: View) : ViewBinding {

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun bind(view: View) = FragmentDeepLinksBinding(view)
    }
}
