/*
 * Pairs a toolbar with a nested binding for the message content block under the root view. The
 * companion bind looks up the toolbar and the ll_message view, binds that view through
 * LayoutMessageContentBinding.bind, and passes all three to the private constructor.
 */
package com.renvirix.databinding

import android.view.View
import androidx.viewbinding.ViewBinding
import com.google.android.material.appbar.MaterialToolbar
import com.renvirix.R

/**
 * View binding of fragment_create_message_normal.
 */
class FragmentCreateMessageNormalBinding private constructor(
    private val rootView: View,
    @JvmField val toolbar: MaterialToolbar,
    @JvmField val llMessage: LayoutMessageContentBinding
) : ViewBinding {

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun bind(view: View) = FragmentCreateMessageNormalBinding(
            view, view.findViewById(R.id.toolbar), LayoutMessageContentBinding.bind(view.findViewById(R.id.ll_message))
        )
    }
}
