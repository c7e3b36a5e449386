/*
 * Lists the members of a payment request through BaseListAdapter, one row per PaymentMember,
 * diffed by id. onBindViewHolder writes the full name, and the currency with the paid and due
 * amounts. It hands the member to one of two callbacks given at construction: itemClickListener
 * for a tap on the row, showOptionsClickListener for a tap on its options view.
 */
package com.renvirix.presentation.adapter.messages

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.renvirix.R
import com.renvirix.common.extension.toDoubleFormatString
import com.renvirix.presentation.base.adapter.BaseListAdapter
import com.renvirix.presentation.model.messages.payment.PaymentMember

/**
 * The members of one state of a payment request: name and paid of due; the row opens the member,
 * its options button the actions for it.
 */
class PaymentMembersAdapter(
    private val showOptionsClickListener: (PaymentMember) -> Unit,
    private val itemClickListener: (PaymentMember) -> Unit
) : BaseListAdapter<PaymentMember, PaymentMembersAdapter.MemberViewHolder>(DIFF_CALLBACK) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        MemberViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_payment_member, parent, false))

    override fun onBindViewHolder(holder: MemberViewHolder, position: Int) {
        val member = getItem(position)
        // First name, one space, last name.
        holder.tvName.text = "${member.firstName} ${member.lastName}"
        holder.tvAmount.text = "${member.currency} ${member.paidAmount.toDoubleFormatString()} / ${member.dueAmount.toDoubleFormatString()}"
        // Both listeners are reassigned on every bind, so the lambdas capture the member now at
        // this position and not the one a recycled row showed.
        holder.itemView.setOnClickListener { itemClickListener(member) }
        holder.ivOptions.setOnClickListener { showOptionsClickListener(member) }
    }

    /**
     * The views are looked up once per holder, when it is created, and reused on every bind.
     */
    class MemberViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvName: TextView = view.findViewById(R.id.tv_member_name)
        val tvAmount: TextView = view.findViewById(R.id.tv_member_amount)
        val ivOptions: View = view.findViewById(R.id.iv_options)
    }

    companion object {
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<PaymentMember>() {
            // The same id means the same row. areContentsTheSame then uses PaymentMember equality
            // to decide whether that row is rebound.
            override fun areItemsTheSame(oldItem: PaymentMember, newItem: PaymentMember) = oldItem.id == newItem.id
            override fun areContentsTheSame(oldItem: PaymentMember, newItem: PaymentMember) = oldItem == newItem
        }
    }
}
