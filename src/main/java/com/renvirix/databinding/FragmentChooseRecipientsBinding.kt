/*
 * View binding for the recipient chooser fragment, reached only through bind on a view that is
 * already inflated. bind looks up the toolbar, two texts and two containers by id.
 */
package com.renvirix.databinding

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.google.android.material.appbar.MaterialToolbar
import com.renvirix.R

/**
 * View binding of fragment_choose_recipients.
 */
class FragmentChooseRecipientsBinding private constructor(
    private val rootView: View,
    @JvmField val toolbar: MaterialToolbar,
    @JvmField val tvSelectAll: TextView,
    @JvmField val tvHint: TextView,
    @JvmField val flContainer: FrameLayout,
    @JvmField val llRecipients: LinearLayout
) : ViewBinding {

    override fun getRoot(): View = rootView

    companion object {
        /**
         * The arguments follow the constructor order. Each lookup's view type is taken from the
         * parameter it fills, so a different view class under an id fails here.
         */
        @JvmStatic
        fun bind(view: View) = FragmentChooseRecipientsBinding(
            view, view.findViewById(R.id.toolbar), view.findViewById(R.id.tv_select_all), view.findViewById(R.id.tv_hint),
            view.findViewById(R.id.fl_container), view.findViewById(R.id.ll_recipients)
        )
    }
}
