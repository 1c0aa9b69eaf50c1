/*
 * Shows a list of strings as two-column rows by splitting each string into a left label and a
 * right value. addData replaces the whole list and redraws every row, and isAdd, fixed at
 * construction, only switches the left text between two colour resources.
 */
package com.lorvatix.business.adpter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorvatix.business.R

class DeviceParamsAdapter(private val isAdd: Boolean = false) : RecyclerView.Adapter<DeviceParamsAdapter.ViewHolder>() {
    /**
     * Owned by the adapter: addData copies the given elements in, so later changes to the caller's
     * list do not show until addData runs again.
     */
    private var mData: MutableList<String> = arrayListOf()
    fun addData(data: List<String>) {
        mData.clear()
        mData.addAll(data)
        this.notifyDataSetChanged()
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_device_params, parent, false))
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mData[position]
        holder.itemView.findViewById<TextView>(R.id.tvLeft).
            setTextColor(if (isAdd) holder.itemView.context.resources.getColor(R.color.cor_1683ff) else holder.itemView.context.resources.getColor(
                R.color.color_333333))
        try {
            // Items split on the full-width colon "：". Without one, tvRight is cleared so a
            // recycled row shows no earlier value.
            val split = item.split("：")
            // With more than one colon, as in "a：b：c", only "a" and "b" are shown and the rest is
            // dropped.
            holder.itemView.findViewById<TextView>(R.id.tvLeft).text = split[0]
            holder.itemView.findViewById<TextView>(R.id.tvRight).text = split.getOrElse(1) { "" }
        }catch (e:Exception){

        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
