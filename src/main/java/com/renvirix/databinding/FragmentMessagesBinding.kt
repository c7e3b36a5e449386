/*
 * Binds the messages screen: tabs, a filter label with a remove icon, the message list, and an
 * empty state with title and info text. It also holds a filter list, a progress bar, and a create
 * button with its hint. The companion bind performs every lookup eagerly and hands the results to
 * the private constructor, so the fragment reads plain fields afterwards.
 */
package com.renvirix.databinding

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.renvirix.R

/**
 * View binding of fragment_messages.
 */
class FragmentMessagesBinding private constructor(
    private val rootView: View,
    @JvmField val tlMessagesTabs: TabLayout,
    @JvmField val tvFilter: TextView,
    @JvmField val ivRemoveFilter: ImageView,
    @JvmField val rvMessages: RecyclerView,
    @JvmField val llEmptyState: LinearLayout,
    @JvmField val tvEmptyTitle: TextView,
    @JvmField val tvEmptyInfo: TextView,
    @JvmField val rvFilters: RecyclerView,
    @JvmField val progressBar: ProgressBar,
    @JvmField val fabCreateMessage: FloatingActionButton,
    @JvmField val tvFabHint: TextView
) : ViewBinding {

    override fun getRoot(): View = rootView

    companion object {
        /**
         * Arguments are positional and must match the constructor order. Swapping two of the same
         * type, such as the two RecyclerViews or any of the TextViews, would compile and silently
         * wire the wrong views.
         */
        @JvmStatic
        fun bind(view: View) = FragmentMessagesBinding(
            view, view.findViewById(R.id.tl_messages_tabs), view.findViewById(R.id.tv_filter), view.findViewById(R.id.iv_remove_filter),
            view.findViewById(R.id.rv_messages), view.findViewById(R.id.ll_empty_state), view.findViewById(R.id.tv_empty_title),
            view.findViewById(R.id.tv_empty_info), view.findViewById(R.id.rv_filters), view.findViewById(R.id.progress_bar),
            view.findViewById(R.id.fab_create_message), view.findViewById(R.id.tv_fab_hint)
        )
    }
}
