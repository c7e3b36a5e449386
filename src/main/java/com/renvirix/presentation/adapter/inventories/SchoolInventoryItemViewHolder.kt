/*
 * Binds one school entry of an inventory list onto its row views, and wires the row's buttons to
 * the shared click listener. The bound item decides several things: which actions are visible,
 * which plan label is shown, and whether the news button carries an unread marker. Each bind
 * resets visibility, listeners, icon and padding, so a recycled row keeps nothing from the item it
 * showed before.
 */
package com.renvirix.presentation.adapter.inventories

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import butterknife.BindView
import com.renvirix.R
import com.renvirix.common.extension.gone
import com.renvirix.common.extension.setOnSingleClickListener
import com.renvirix.common.extension.visibleOrGone
import com.renvirix.data.enums.PurchasedFeatureType
import com.renvirix.data.enums.SchoolPropertiesType
import com.renvirix.presentation.model.inventory.InventoryItem
import com.google.android.material.button.MaterialButton

class SchoolInventoryItemViewHolder(
    itemView: View,
    listener: InventoryItemsAdapter.OnItemClickListener
) : BaseInventoryItemViewHolder<InventoryItem.School>(itemView, listener) {

    @BindView(R.id.view_color_bar)
    lateinit var vColorBar: View

    @BindView(R.id.tv_school_name)
    lateinit var tvSchoolName: TextView

    @BindView(R.id.tv_plan)
    lateinit var tvPlan: TextView
    @BindView(R.id.iv_add)
    lateinit var ivAdd: ImageView

    @BindView(R.id.btn_admin)
    lateinit var btnAdmin: MaterialButton
    @BindView(R.id.btn_news)
    lateinit var btnNews: MaterialButton
    @BindView(R.id.btn_timetable)
    lateinit var btnTimetable: MaterialButton

    override fun onBindViewHolder(item: InventoryItem.School) {
        // Any exception from parsing colorCode, such as an unrecognised format, falls back to a
        // transparent bar instead of failing the bind.
        try {
            vColorBar.setBackgroundColor(
                Color.parseColor(
                    item.colorCode
                )
            )
        } catch (e: Exception) {
            vColorBar.setBackgroundColor(Color.TRANSPARENT)
        }
        tvSchoolName.text = item.name
        ivAdd.visibility = if (item.canCreateClass) View.VISIBLE else View.GONE
        btnAdmin.visibility = if (item.isFoxAdmin) View.VISIBLE else View.GONE
        // A module counts as prohibited when any entry has its moduleKey. The list must be
        // non-null, because the !! throws if it is null.
        val isNewsProhibited = !item.listSchoolProhibitedProperties
            ?.filter { it.moduleKey == SchoolPropertiesType.NEWS.moduleKey }!!
            .isEmpty()
        val isTimetableProhibited = !item.listSchoolProhibitedProperties
            ?.filter { it.moduleKey == SchoolPropertiesType.TIMETABLE.moduleKey }!!
            .isEmpty()
        val isHolderOrganisation = item.isHolderOrganisation
        // Example: news not prohibited but the school is a holder organisation gives false, so the
        // button is gone.
        btnNews.visibleOrGone(!isNewsProhibited && !isHolderOrganisation)
        btnTimetable.visibleOrGone(!isTimetableProhibited && !isHolderOrganisation)
        // This must run after the isFoxAdmin assignment above, because it overrides it: holder
        // organisations never show the admin button.
        if (item.isHolderOrganisation) {
            btnAdmin.gone()
        }
        // The test flag wins over the purchased type. Any type other than BASIC gets the demo
        // text, but the next line hides the label unless the type is BASIC or DEMO.
        tvPlan.setText(
            if (item.isTestOrganization) {
                R.string.test
            } else if (item.purchasedFeatureType == PurchasedFeatureType.BASIC) {
                R.string.basic
            } else {
                R.string.demo
            }
        )
        tvPlan.visibility = if (item.isTestOrganization || item.purchasedFeatureType == PurchasedFeatureType.BASIC || item.purchasedFeatureType == PurchasedFeatureType.DEMO) View.VISIBLE else View.GONE
        // Listeners are replaced on every bind so each click reports the item currently shown, not
        // an earlier one.
        ivAdd.setOnSingleClickListener {
            listener.onAddClicked(
                item
            )
        }
        btnAdmin.setOnSingleClickListener {
            listener.onAdminClicked(
                item
            )
        }
        btnNews.setOnSingleClickListener {
            // The admin flag is passed along so the receiver can tell admin from non-admin access.
            listener.onSchoolInfoClicked(
                item,
                item.isFoxAdmin
            )
        }
        btnTimetable.setOnSingleClickListener {
            listener.onCalendarClicked(
                item
            )
        }
        // Setting null when there is no unread news clears a marker left over from a recycled row.
        btnNews.icon = if (item.hasUnreadNews) ResourcesCompat.getDrawable(
            btnNews.resources,
            R.drawable.background_red_circle,
            null
        ) else null
        val padding = btnNews.resources.getDimension(R.dimen.std_half_padding).toInt()
        // The larger start padding makes room for the marker icon, while a start of 0 is used
        // without it. Padding is set on every bind so a recycled row does not keep the old value.
        btnNews.setPadding(
            if (item.hasUnreadNews) btnNews.resources.getDimension(
                R.dimen.btn_with_icon_padding_start
            ).toInt() else 0,
            padding,
            padding,
            padding
        )
    }
}
