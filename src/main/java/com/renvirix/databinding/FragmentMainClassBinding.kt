/*
 * Exposes a tab strip and a settings image under the root view. The companion bind finds both by
 * id and passes them, with the root, to the private constructor in parameter order.
 */
package com.renvirix.databinding

import android.view.View
import android.widget.ImageView
import androidx.viewbinding.ViewBinding
import com.google.android.material.tabs.TabLayout
import com.renvirix.R

/**
 * View binding of fragment_main_class.
 */
class FragmentMainClassBinding private constructor(
    private val rootView: View,
    @JvmField val tlTabs: TabLayout,
    @JvmField val ivClassSettings: ImageView
) : ViewBinding {

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun bind(view: View) = FragmentMainClassBinding(view, view.findViewById(R.id.tl_tabs), view.findViewById(R.id.iv_class_settings))
    }
}
