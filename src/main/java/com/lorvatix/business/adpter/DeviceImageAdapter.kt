/*
 * Displays a read-only list of image URLs, one item_device_image row each, loaded through the
 * shared load extension.
 */
package com.lorvatix.business.adpter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.lorvatix.business.R
import com.lorvatix.business.utils.load

class DeviceImageAdapter : RecyclerView.Adapter<DeviceImageAdapter.ViewHolder>() {
    private val mData = mutableListOf<String>()

    /**
     * Replaces the list rather than appending to it: the previous URLs are cleared before the new
     * ones are added, and every row redraws.
     */
    fun addData(data: List<String>) {
        mData.clear()
        mData.addAll(data)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_device_image, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val url = mData[position]
        holder.itemView.apply {
            val ivImage = findViewById<ImageView>(R.id.ivImage)
            ivImage.load(url, null)
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
