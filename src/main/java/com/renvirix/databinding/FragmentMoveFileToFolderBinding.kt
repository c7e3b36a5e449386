/*
 * Binds the move-to-folder screen: a toolbar, cancel and move buttons, a folder list, empty and
 * progress views, and a failure banner bound by its own class declared below. Each bind in the
 * file finds its children by id and calls a private constructor. The outer bind delegates the
 * banner subtree to the inner bind.
 */
package com.renvirix.databinding

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.renvirix.R

/**
 * View binding of fragment_move_file_to_folder.
 */
class FragmentMoveFileToFolderBinding private constructor(
    private val rootView: View,
    @JvmField val toolbar: Toolbar,
    @JvmField val btnCancel: Button,
    @JvmField val btnItemMoveTo: Button,
    @JvmField val rvFolders: RecyclerView,
    @JvmField val llEmptyState: View,
    @JvmField val flProgressLayout: View,
    @JvmField val itemBannerPurpleFailure: ItemBannerPurpleFailureBinding
) : ViewBinding {

    override fun getRoot(): View = rootView

    companion object {
        /**
         * The banner's text view is searched inside the banner view passed to the inner bind, so
         * it is found relative to that subtree rather than the whole screen.
         */
        @JvmStatic
        fun bind(view: View) = FragmentMoveFileToFolderBinding(
            view, view.findViewById(R.id.toolbar), view.findViewById(R.id.btn_cancel), view.findViewById(R.id.btn_item_move_to),
            view.findViewById(R.id.rv_folders), view.findViewById(R.id.ll_empty_state), view.findViewById(R.id.fl_progress_layout),
            ItemBannerPurpleFailureBinding.bind(view.findViewById(R.id.item_banner_purple_failure))
        )
    }
}

/**
 * View binding of item_banner_purple_failure.
 */
class ItemBannerPurpleFailureBinding private constructor(private val rootView: View, @JvmField val tvBannersMoveToMessage: TextView) :
    ViewBinding {

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun bind(view: View) = ItemBannerPurpleFailureBinding(view, view.findViewById(R.id.tv_banners_move_to_message))
    }
}
