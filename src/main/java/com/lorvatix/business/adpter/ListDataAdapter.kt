/*
 * Shows ListItemBean rows as a title and a value, with the value coloured by style: 1 and 2 each
 * pick their own colour, and any other style falls back to a default colour. addData replaces the
 * whole list and refreshes every row.
 */
package com.lorvatix.business.adpter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorvatix.business.R
import com.lorvatix.business.bean.ListItemBean

class ListDataAdapter : RecyclerView.Adapter<ListDataAdapter.ViewHolder>() {
    /**
     * Filled only through addData, which clears it first, so the list never mixes old and new
     * items.
     */
    private var mData: MutableList<ListItemBean> = arrayListOf()
    fun addData(data: List<ListItemBean>) {
        mData.clear()
        mData.addAll(data)
        this.notifyDataSetChanged()
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_list_item_data, parent, false))
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mData[position]
        holder.itemView.findViewById<TextView>(R.id.title).text = item.title
        // All three branches set the same text and differ only in the colour resource. Every
        // branch sets a colour, so a recycled row never keeps the previous row's colour. For
        // example, style 2 gives color18bfff, and style 0 gives cor_333333.
        if (item.style == 1) {
            holder.itemView.findViewById<TextView>(R.id.value).text = item.value
            holder.itemView.findViewById<TextView>(R.id.value)
                .setTextColor(holder.itemView.resources.getColor(R.color.cor_fe4f2d))
        } else if (item.style == 2) {
            holder.itemView.findViewById<TextView>(R.id.value).text = item.value
            holder.itemView.findViewById<TextView>(R.id.value)
                .setTextColor(holder.itemView.resources.getColor(R.color.color18bfff))
        } else {
            holder.itemView.findViewById<TextView>(R.id.value).text = item.value
            holder.itemView.findViewById<TextView>(R.id.value)
                .setTextColor(holder.itemView.resources.getColor(R.color.cor_333333))
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
