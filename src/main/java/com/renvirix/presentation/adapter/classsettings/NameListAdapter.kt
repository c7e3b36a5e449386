/*
 * Shows a mixed list typed as Any: TeacherToClasses and Principals items both render as first plus
 * last name. Any other item type gives an empty row. Rows are compared by plain equality.
 */
package com.renvirix.presentation.adapter.classsettings

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.renvirix.R
import com.renvirix.data.entities.Principals
import com.renvirix.data.entities.TeacherToClasses

/**
 * The names of a class's teachers or of a school's principals, one a row.
 */
class NameListAdapter : ListAdapter<Any, NameListAdapter.ViewHolder>(DIFF) {

    /**
     * The inflated root is cast to TextView, so item_name must have a TextView as its root view.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_name, parent, false) as TextView)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // listOfNotNull drops null parts before joining, so firstName null and lastName "Novak"
        // show "Novak" with no leading space.
        holder.name.text = when (val item = getItem(position)) {
            is TeacherToClasses -> listOfNotNull(item.firstName, item.lastName).joinToString(" ")
            is Principals -> listOfNotNull(item.firstName, item.lastName).joinToString(" ")
            else -> ""
        }
    }

    class ViewHolder(val name: TextView) : RecyclerView.ViewHolder(name)

    private companion object {
        val DIFF = object : DiffUtil.ItemCallback<Any>() {
            // Identity is equality, so an item whose name changed counts as a removal plus an
            // insert rather than an update.
            override fun areItemsTheSame(oldItem: Any, newItem: Any) = oldItem == newItem

            // Silences lint's warning about calling equals on an Any item.
            @Suppress("DiffUtilEquals")
            override fun areContentsTheSame(oldItem: Any, newItem: Any) = oldItem == newItem
        }
    }
}
