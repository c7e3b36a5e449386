/*
 * Exposes a toolbar, two check boxes and an options text field found under the root view. The
 * companion bind resolves each by id and passes them in constructor parameter order. The expected
 * parameter type fixes which view class findViewById returns for each argument.
 */
package com.renvirix.databinding

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import androidx.viewbinding.ViewBinding
import com.google.android.material.appbar.MaterialToolbar
import com.renvirix.R

/**
 * View binding of fragment_message_participation.
 */
class FragmentMessageParticipationBinding private constructor(
    private val rootView: View,
    @JvmField val toolbar: MaterialToolbar,
    @JvmField val cbAttendance: CheckBox,
    @JvmField val cbVideoCall: CheckBox,
    @JvmField val etOptions: EditText
) : ViewBinding {

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun bind(view: View) = FragmentMessageParticipationBinding(
            view, view.findViewById(R.id.toolbar), view.findViewById(R.id.cb_attendance), view.findViewById(R.id.cb_video_call),
            view.findViewById(R.id.et_options)
        )
    }
}
