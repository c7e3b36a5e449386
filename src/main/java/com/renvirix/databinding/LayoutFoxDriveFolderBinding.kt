/*
 * Holds typed references to a folder screen: a swipe-refresh container with a list, two floating
 * action buttons, and a sorting row with text and icon. It also holds header and banner views, a
 * hint block with arrow, icon and message, an access icon and folder info text. There is no
 * inflate method: bind takes a view that is already inflated and fills all fifteen child fields
 * through findViewById. The fields are @JvmField, so Java reads them as plain public fields.
 */
package com.renvirix.databinding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewbinding.ViewBinding
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.renvirix.R

/**
 * View binding of layout_fox_drive_folder.
 */
class LayoutFoxDriveFolderBinding private constructor(
    private val rootView: View,
    @JvmField val srlRefreshItems: SwipeRefreshLayout,
    @JvmField val rvItems: RecyclerView,
    @JvmField val fabAdd: FloatingActionButton,
    @JvmField val fabAddMenu: FloatingActionButton,
    @JvmField val llSortingOrder: View,
    @JvmField val tvSortingOrderText: TextView,
    @JvmField val ivSortingOrderIcon: ImageView,
    @JvmField val header: View,
    @JvmField val appBarBanner: View,
    @JvmField val clFoxDriveHint: View,
    @JvmField val ivHintArrow: ImageView,
    @JvmField val ivHintIcon: ImageView,
    @JvmField val tvHintMessage: TextView,
    @JvmField val ivAccess: ImageView,
    @JvmField val tvFolderInfo: TextView
) : ViewBinding {

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun bind(view: View) = LayoutFoxDriveFolderBinding(
            view, view.findViewById(R.id.srl_refresh_items), view.findViewById(R.id.rv_items), view.findViewById(R.id.fab_add),
            view.findViewById(R.id.fab_add_menu), view.findViewById(R.id.ll_sorting_order), view.findViewById(R.id.tv_sorting_order_text),
            view.findViewById(R.id.iv_sorting_order_icon), view.findViewById(R.id.header), view.findViewById(R.id.app_bar_banner),
            view.findViewById(R.id.cl_fox_drive_hint), view.findViewById(R.id.iv_hint_arrow), view.findViewById(R.id.iv_hint_icon),
            view.findViewById(R.id.tv_hint_message), view.findViewById(R.id.iv_access), view.findViewById(R.id.tv_folder_info)
        )
    }
}
