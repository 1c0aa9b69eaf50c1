/*
 * Shows a single empty-state row from layout_list_empty when showEmpty is true, and no rows
 * otherwise; the row binds no data, so rebinding changes nothing.
 */
package com.lorvatix.business.module.main.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lorvatix.business.R

class EmptyAdapter : RecyclerView.Adapter<EmptyAdapter.ViewHolder>() {
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    var showEmpty: Boolean = false
        set(value) {
            field = value
            // Any assignment, even of the same value, reports a full data change, so the row
            // appears or goes away.
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_list_empty, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return if (showEmpty) 1 else 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
    }
}
