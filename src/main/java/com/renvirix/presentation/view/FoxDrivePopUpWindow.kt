/*
 * Builds a drop-down PopupWindow whose content is a vertical list. The list holds a storage text
 * line, then five option rows in the order their properties are declared. Each row closes the
 * popup and reports its MenuFoxDriveItem to the listener given to setListener. init calls
 * initPopUp after all rows exist, making the list the content view.
 */
package com.renvirix.presentation.view

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.renvirix.R
import com.renvirix.common.extension.color

/**
 * The drive's add menu: the storage used and one option per kind of item to add.
 */
class FoxDrivePopUpWindow(private val context: Context) : PopupWindow(context) {

    enum class MenuFoxDriveItem { ITEM_FOLDER, ITEM_IMPORT_FOLDER, ITEM_FILE, ITEM_NOTE, ITEM_LINK }

    interface MenuListener {
        fun onItemClick(item: MenuFoxDriveItem)
    }

    private var listener: MenuListener? = null
    private val tvStorage = TextView(context).apply { setPadding(48, 24, 48, 24) }
    /**
     * Must stay after tvStorage, which its initializer adds, and before the option rows, which add
     * themselves to it.
     */
    private val menuLayout = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        setBackgroundColor(context.color(R.color.colorBasicWhite))
        addView(tvStorage)
    }

    /**
     * Declaration order is row order, because each option() call appends its row to menuLayout.
     */
    val rlOptionFolder: View = option(R.string.fox_drive_new_folder, MenuFoxDriveItem.ITEM_FOLDER)
    val rlOptionImportFolder: View = option(R.string.fox_drive_import_folder, MenuFoxDriveItem.ITEM_IMPORT_FOLDER)
    /**
     * No title is passed, so these three rows start without text.
     */
    val rlOptionFile: View = option(null, MenuFoxDriveItem.ITEM_FILE)
    val rlOptionNote: View = option(null, MenuFoxDriveItem.ITEM_NOTE)
    val rlOptionLink: View = option(null, MenuFoxDriveItem.ITEM_LINK)

    init {
        initPopUp()
    }

    private fun option(title: Int?, item: MenuFoxDriveItem) = TextView(context).apply {
        title?.let { setText(it) }
        setPadding(48, 36, 48, 36)
        // A click closes the menu first. With no listener set, closing is all it does.
        setOnClickListener {
            dismiss()
            listener?.onItemClick(item)
        }
        menuLayout.addView(this)
    }

    fun setListener(listener: MenuListener) {
        this.listener = listener
    }

    fun initPopUp() {
        contentView = menuLayout
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Being focusable and touchable outside lets back or a tap outside the menu close the
        // popup.
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(context.color(R.color.colorBasicWhite)))
    }

    fun setText(text: String) {
        tvStorage.text = text
    }

    /**
     * Shows the menu below the anchor, aligned to its left edge.
     */
    fun showPopUpWindow(anchor: View) = showAsDropDown(anchor)
}
