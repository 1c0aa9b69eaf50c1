/*
 * Shows the left-hand category list, with each DeviceTypeCategory name and one selected row drawn
 * on a white background. Whenever the selection changes, by a tap or by updateData, the selected
 * index is posted on EventBus under the tag "changeDeviceType", so listeners receive a position,
 * not the category itself.
 */
package com.lorvatix.business.adpter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.lorvatix.business.R
import com.lorvatix.business.protocol.DeviceTypeCategory
import org.simple.eventbus.EventBus

class DeviceTypeLeftAdapter(var data: List<DeviceTypeCategory>) : RecyclerView.Adapter<DeviceTypeLeftAdapter.DeviceTypeViewHolder>() {

    /**
     * Resets the selection to the first row and posts index 0 even when the new list is empty, so
     * a listener can receive 0 with no category behind it.
     */
    fun updateData(data: List<DeviceTypeCategory>) {
        this.data = data
        notifyDataSetChanged()
        checkedPosition = 0
        EventBus.getDefault().post(checkedPosition, "changeDeviceType")
    }

    /**
     * Index into data of the highlighted row; onBindViewHolder compares each position against it.
     */
    var checkedPosition = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceTypeViewHolder {
        return DeviceTypeViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_device_type_left, parent, false) as TextView,
        )
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: DeviceTypeViewHolder, position: Int) {
        holder.textView.text = data[position].name
        if (checkedPosition == position) {
            holder.textView.setBackgroundColor(
                ContextCompat.getColor(
                    holder.textView.context,
                    R.color.white
                )
            )
        } else {
            // Clearing is needed because rows are recycled and a view may still carry the white
            // highlight from an earlier bind.
            holder.textView.background = null
        }
        holder.textView.setOnClickListener {
            checkedPosition = position
            // A full refresh redraws both the previously highlighted row and the new one.
            notifyDataSetChanged()
            EventBus.getDefault().post(position, "changeDeviceType")
        }
    }

    class DeviceTypeViewHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)
}
