/*
 * Provides one header row with a radio group of order filters and a search area. Checking a button
 * copies its text into `tvOrderDesc` and reports a status code, or null for all orders, to
 * `listener`. Tapping `constraintLayout` reports a search request.
 */
package com.lorvatix.business.module.main.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import com.selvivex.library.ext.onClick
import com.lorvatix.business.R
import kotlinx.android.synthetic.main.item_order_list_header.view.*

class OrderListHeaderAdapter : RecyclerView.Adapter<OrderListHeaderAdapter.ViewHolder>() {

    var listener: OnOrderFilterListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_order_list_header, parent, false)
        // "All" is checked here, before any listener is attached, so this initial selection sends
        // no filter change.
        view.rgOrderFilter.check(R.id.rbFilterAll)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The listener is set on each bind and replaces the previous one, so only one handler is
        // active per header view.
        holder.itemView.rgOrderFilter.setOnCheckedChangeListener { _, checkedId ->
            holder.itemView.findViewById<RadioButton>(checkedId).let {
                holder.itemView.tvOrderDesc.text = "${it.text}"
            }
            when(checkedId) {
                // "All" clears the filter with null; "not started" maps to 1, the status
                // `OrderListAdapter` shows with a countdown, "underway" maps to 2 and "complete"
                // maps to 3.
                R.id.rbFilterAll -> listener?.onOrderFilterChange(null)
                R.id.rbFilterUnderway -> listener?.onOrderFilterChange(2)
                R.id.rbFilterNotStart -> listener?.onOrderFilterChange(1)
                R.id.rbFilterComplete -> listener?.onOrderFilterChange(3)
            }
        }
        holder.itemView.constraintLayout.onClick {
            listener?.onSearchClick()
        }
    }

    // The header is always exactly one row.
    override fun getItemCount(): Int = 1

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    interface OnOrderFilterListener {
        fun onOrderFilterChange(status: Int?)

        fun onSearchClick()
    }
}
