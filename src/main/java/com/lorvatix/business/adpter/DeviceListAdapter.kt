/*
 * Renders device rows from deviceListData, showing the name, model, city, image and an audit
 * status badge, and forwards row taps to listener. Assigning deviceListData redraws every row.
 * Changing showStatus takes effect only on the next bind, because it has no notifying setter.
 */
package com.lorvatix.business.adpter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.selvivex.library.ext.onClick
import com.selvivex.library.ext.setVisible
import com.lorvatix.business.R
import com.lorvatix.business.protocol.DeviceBaseInfo
import com.lorvatix.business.utils.load

class DeviceListAdapter : RecyclerView.Adapter<DeviceListAdapter.ViewHolder>() {
    /**
     * Null counts as an empty list in getItemCount.
     */
    var deviceListData: List<DeviceBaseInfo>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    var listener: DeviceListItemClickListener? = null
    var showStatus = true

    override fun getItemCount(): Int {
        return deviceListData?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_device, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        deviceListData?.let {
            val data = it[position]
            holder.itemView.apply {
                // String templates turn a null name into the text "null" rather than leaving the
                // field blank.
                findViewById<TextView>(R.id.deviceName).text = "${data.name}"
                findViewById<TextView>(R.id.deviceType).text = "设备型号：${data.goodsModel}"
                findViewById<TextView>(R.id.auditStatus).apply {
                    text = "${data.statusDesc}"
                    // The status is compared as text, so an Int 2 and a String "2" both select the
                    // success style. Any other value, including null, which becomes "null", gets
                    // the failure style.
                    if ("${data.status}" == "2") {
                        setBackgroundResource(R.drawable.xml_device_audit_succ)
                        setTextColor(resources.getColor(R.color.cor_1683ff))
                    } else {
                        setBackgroundResource(R.drawable.xml_device_audit_fail)
                        setTextColor(resources.getColor(R.color.color_ef4f2d))
                    }
                    setVisible(showStatus)
                }
                findViewById<ImageView>(R.id.deviceImage).load(data.url, null)
                findViewById<TextView>(R.id.tvCityName).text = "所属城市：${data.cityName}"
                // The listener is read when the tap happens, so a listener set after binding still
                // receives clicks.
                onClick {
                    listener?.onItemClicked(data)
                }
            }

        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    interface DeviceListItemClickListener {
        fun onItemClicked(data: DeviceBaseInfo)
    }
}
