/*
 * Gives a ViewPager one AttachmentsPagerItem view per file. Each view is added to the container
 * when its page is created and removed when it is destroyed. The view itself is the page key, so
 * isViewFromObject compares by identity.
 */
package com.renvirix.ui.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.renvirix.data.entities.AttachmentFile
import com.renvirix.ui.views.AttachmentsPagerItem

/**
 * The picked files, one page each.
 */
class AttachmentsPagerAdapter(
    private val context: Context,
    private val files: List<AttachmentFile>,
    private val listener: AttachmentsPagerItem.AttachmentsListener
) : PagerAdapter() {

    /**
     * With an empty list the pager shows no page.
     */
    override fun getCount() = files.size

    override fun instantiateItem(container: ViewGroup, position: Int): Any =
        AttachmentsPagerItem(context, files[position], listener).also(container::addView)

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) = container.removeView(item as View)

    override fun isViewFromObject(view: View, item: Any) = view === item
}
