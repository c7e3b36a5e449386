/*
 * Binds a notes screen as a toolbar plus a nested binding for the container that holds a notes
 * field and a notify button. bind finds the container once and resolves those two children inside
 * it.
 */
package com.renvirix.databinding

import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.viewbinding.ViewBinding
import com.google.android.material.appbar.MaterialToolbar
import com.renvirix.R

/**
 * View binding of fragment_message_notes, with its included layout_message_notes.
 */
class FragmentMessageNotesBinding private constructor(
    private val rootView: View,
    @JvmField val toolbar: MaterialToolbar,
    @JvmField val messageNotesContainer: LayoutMessageNotesBinding
) : ViewBinding {

    override fun getRoot(): View = rootView

    class LayoutMessageNotesBinding(private val rootView: View, @JvmField val notes: EditText, @JvmField val notifyRecipientsBtn: Button) :
        ViewBinding {
        override fun getRoot(): View = rootView
    }

    companion object {
        @JvmStatic
        fun bind(view: View): FragmentMessageNotesBinding {
            // The container is looked up once and reused, so the notes field and button are
            // searched only inside it. A missing container makes the next calls on it throw
            // NullPointerException.
            val container = view.findViewById<View>(R.id.message_notes_container)
            return FragmentMessageNotesBinding(
                view, view.findViewById(R.id.toolbar),
                LayoutMessageNotesBinding(container, container.findViewById(R.id.notes), container.findViewById(R.id.notify_recipients_btn))
            )
        }
    }
}
