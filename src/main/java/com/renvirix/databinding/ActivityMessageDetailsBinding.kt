/*
 * View binding for the message details screen. bind looks up each view by id and passes them, in
 * the constructor's parameter order, to the private constructor. inflate inflates the layout with
 * no parent and then binds it. @JvmField and @JvmStatic let Java callers use the fields and
 * factories like plain static members.
 */
package com.renvirix.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.google.android.material.appbar.MaterialToolbar
import com.renvirix.R
import com.renvirix.ui.views.SignaturePadView

/**
 * View binding of activity_message_details.
 */
class ActivityMessageDetailsBinding private constructor(
    private val rootView: View,
    @JvmField val ncToolbar: MaterialToolbar,
    @JvmField val tvTopic: TextView,
    @JvmField val tvSender: TextView,
    @JvmField val tvDate: TextView,
    @JvmField val tvContent: TextView,
    @JvmField val tvAttachments: TextView,
    @JvmField val tvSigned: TextView,
    @JvmField val llSign: LinearLayout,
    @JvmField val signaturePad: SignaturePadView,
    @JvmField val btnSign: Button
) : ViewBinding {

    override fun getRoot(): View = rootView

    companion object {
        /**
         * With no parent, the root's layout attributes are not turned into layout params until it
         * is added somewhere.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = bind(inflater.inflate(R.layout.activity_message_details, null, false))

        /**
         * The arguments are positional, so their order must follow the constructor; each
         * findViewById takes its view type from the parameter it fills.
         */
        @JvmStatic
        fun bind(view: View) = ActivityMessageDetailsBinding(
            view, view.findViewById(R.id.nc_toolbar), view.findViewById(R.id.tv_topic), view.findViewById(R.id.tv_sender),
            view.findViewById(R.id.tv_date), view.findViewById(R.id.tv_content), view.findViewById(R.id.tv_attachments),
            view.findViewById(R.id.tv_signed), view.findViewById(R.id.ll_sign), view.findViewById(R.id.signature_pad),
            view.findViewById(R.id.btn_sign)
        )
    }
}
