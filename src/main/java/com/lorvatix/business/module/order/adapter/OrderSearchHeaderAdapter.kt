/*
 * Shows search-history keywords as a single header row that holds a LabelsView. The keywords
 * become the labels, and tapping a label passes its text to listener. The delete icon clears the
 * stored history through OrderSearchHelper and empties keywords, which removes the row.
 */
package com.lorvatix.business.module.order.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.donkingliang.labels.LabelsView
import com.selvivex.library.ext.onClick
import com.lorvatix.business.R
import com.lorvatix.business.module.order.OrderSearchHelper
import kotlinx.android.synthetic.main.view_order_search_header.view.*

class OrderSearchHeaderAdapter: RecyclerView.Adapter<OrderSearchHeaderAdapter.ViewHolder>() {
    // Every assignment redraws the header, including an empty list.
    var keywords: List<String> = listOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    var listener: OnOrderSearchHistoryViewListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.view_order_search_header, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        // All keywords share one row, so the count is 1 for any non-empty list and 0 when there
        // are none, which hides the header.
        return if (keywords.isEmpty()) 0 else 1
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.lvKeyword.setLabels(keywords)
        holder.itemView.lvKeyword.setOnLabelClickListener(object : LabelsView.OnLabelClickListener{
            override fun onLabelClick(label: TextView, data: Any, position: Int) {
                listener?.onLabelClicked(data.toString())
            }
        })
        holder.itemView.ivDelSearchHistory.onClick {
            OrderSearchHelper.clearHistory(holder.itemView.context)
            // Assigning through the setter notifies the adapter. getItemCount then returns 0, so
            // the header disappears right after the history is cleared.
            keywords = listOf()
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)


    interface OnOrderSearchHistoryViewListener{
        fun onLabelClicked(keyword: String)
    }
}
