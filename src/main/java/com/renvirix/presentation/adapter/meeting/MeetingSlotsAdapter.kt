/*
 * Shows meeting time slots as a list of check boxes. A click reports only the slot id through the
 * callback. The shown checked and enabled state always comes from the bound item, so a change
 * appears only after a new list is submitted. The diff callback matches rows by id and redraws
 * those whose items are no longer equal.
 */
package com.renvirix.presentation.adapter.meeting

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import butterknife.BindView
import com.renvirix.R
import com.renvirix.common.extension.color
import com.renvirix.common.extension.setTextStyle
import com.renvirix.common.extension.toHHmm
import com.renvirix.presentation.base.adapter.BaseListAdapter
import com.renvirix.presentation.base.adapter.BaseRecyclerViewHolder
import com.renvirix.presentation.model.meeting.MeetingSlotItem
import com.renvirix.presentation.view.ManualCheckBox

class MeetingSlotsAdapter(private val callback: (id: String) -> Unit
) : BaseListAdapter<MeetingSlotItem, MeetingSlotsAdapter.ViewHolder>(DIFF_CALLBACK) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_meeting_slot, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.onBindViewHolder(getItem(position))
    }

    inner class ViewHolder(itemView: View) : BaseRecyclerViewHolder<MeetingSlotItem>(itemView) {

        @BindView(R.id.cb_slot)
        lateinit var cbSlot: ManualCheckBox

        override fun onBindViewHolder(item: MeetingSlotItem) {
            // The adapter never toggles item.checked itself; it only forwards the id.
            cbSlot.setOnClickListener {
                callback(item.id)
            }
            cbSlot.isEnabled = item.enabled
            cbSlot.isChecked = item.checked
            // The text style follows the checked state just applied on the line above.
            cbSlot.setTextStyle(cbSlot.isChecked)
            // Enabled slots show start and end joined by " - ". Booked slots use the formatted
            // string resource, with both times as its arguments.
            cbSlot.text = if (item.enabled) {
                String.format("%s - %s", item.startDate.toHHmm(), item.endDate.toHHmm())
            } else {
                context.getString(R.string.meeting_slot_time_booked, item.startDate.toHHmm(), item.endDate.toHHmm())
            }
            cbSlot.setTextColor(if (item.enabled) context.color(R.color.colorBasicDarkBluishGrey) else context.color(R.color.grey_dark))
        }

    }

    companion object {
        private val DIFF_CALLBACK: DiffUtil.ItemCallback<MeetingSlotItem>
                = object : DiffUtil.ItemCallback<MeetingSlotItem>() {
            override fun areItemsTheSame(oldItem: MeetingSlotItem, newItem: MeetingSlotItem): Boolean {
                // Identity is the id alone, so a slot whose times or state change is treated as
                // the same row and updated in place.
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(
                oldItem: MeetingSlotItem,
                newItem: MeetingSlotItem
            ): Boolean {
                // This uses equals, so any differing field triggers a rebind of that row.
                return oldItem == newItem
            }
        }
    }
}
