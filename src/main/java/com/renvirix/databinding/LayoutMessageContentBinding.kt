/*
 * Binds a message-editing form: a topic field, a template icon, a rich editor with its control
 * bar, a date text and an attachments text. Only bind is offered, so the view comes from an
 * existing inflation or include.
 */
package com.renvirix.databinding

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.renvirix.R
import com.renvirix.richeditor.editor.EditorControlsView
import com.renvirix.richeditor.editor.RichEditor

/**
 * View binding of layout_message_content.
 */
class LayoutMessageContentBinding private constructor(
    private val rootView: View,
    @JvmField val etTopic: EditText,
    @JvmField val ivTemplate: ImageView,
    @JvmField val reMessage: RichEditor,
    @JvmField val tecEditControls: EditorControlsView,
    @JvmField val tvDate: TextView,
    @JvmField val tvAttachments: TextView
) : ViewBinding {

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun bind(view: View) = LayoutMessageContentBinding(
            view, view.findViewById(R.id.et_topic), view.findViewById(R.id.iv_template), view.findViewById(R.id.re_message),
            view.findViewById(R.id.tec_edit_controls), view.findViewById(R.id.tv_date), view.findViewById(R.id.tv_attachments)
        )
    }
}
