/*
 * Shows a work record's timeline as a RecyclerView list, with one row per item in data, in list
 * order. getItemViewType picks a left (start/resume) or right (pause/stop) layout from tempType,
 * onCreateViewHolder inflates that layout, and onBindViewHolder fills it. Each row's duration text
 * is read from the item before it, so the text only makes sense when data alternates between left
 * and right entries.
 */
package com.lorvatix.business.adpter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.selvivex.library.utils.TimeUtils
import com.lorvatix.business.R
import com.lorvatix.business.protocol.WorkRecordDetailProtocol

class WorkDetailChildAdapter(var data:List<WorkRecordDetailProtocol.WorkRecordDetail.WorkItemDetail>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * These are the view-type codes returned by getItemViewType; any code other than mItemStart
     * gets the right layout.
     */
    private val mItemStart = 1
    private val mItemStop = 2

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == mItemStart) {
            ItemLeftViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_work_detail_left_child, parent, false))
        } else {
            ItemRightViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_work_detail_right_child, parent, false))
        }
    }

    // Temp types 1 and 3 are shown on the left (start / resume), everything else on the right
    override fun getItemViewType(position: Int): Int {
        // The type defaults to the right layout, so any tempType other than 1 or 3 lands there.
        var workItemType = mItemStop
        if (data[position].tempType == 1 || data[position].tempType == 3) {
            workItemType = mItemStart
        }
        return workItemType
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Both branches set every visibility and colour because holders are recycled; a row that was
     * once first or last would otherwise keep that look.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ItemLeftViewHolder -> {
                // The first left row is the opening start, so it has no connector line, top circle
                // or pause text above it.
                if (position == 0) {
                    holder.ivLine.visibility = View.INVISIBLE
                    holder.tvStopHour.visibility = View.GONE
                    holder.ivTopCircle.visibility = View.GONE
                    // Appending "000" to createTime's digits scales it by 1000 before HH:mm
                    // formatting; for example, 1700000000 becomes "1700000000000".
                    holder.tvStartTime.text = "${TimeUtils.formatMils(data[position].createTime.toString()+"000","HH:mm")}开始施工"
                } else {
                    holder.ivLine.visibility = View.VISIBLE
                    holder.tvStopHour.visibility = View.VISIBLE
                    holder.ivTopCircle.visibility = View.VISIBLE
                    holder.tvStartTime.text = "${TimeUtils.formatMils(data[position].createTime.toString()+"000","HH:mm")}继续施工"
                    // The pause length is the previous item's timeLength; at position 2 it reads
                    // data[1], which is normally the pause row just above.
                    holder.tvStopHour.text = "你暂停了" + TimeUtils.formatMsToHMS(data[position - 1].timeLength.toLong())
                }
            }
            is ItemRightViewHolder -> {
                // Only the last row is drawn as the final stop, with the full circle and
                // colorFF4D4D; earlier right rows are pauses in colorFFA220.
                if (position == itemCount-1) {
                    holder.ivCircle.visibility = View.VISIBLE
                    holder.tvStopTime.setTextColor(ContextCompat.getColor(holder.tvStopTime.context,R.color.colorFF4D4D))
                    holder.tvStopTime.text =  "${TimeUtils.formatMils(data[position].createTime.toString()+"000","HH:mm")}结束施工"
                } else {
                    holder.ivCircle.visibility = View.GONE
                    holder.tvStopTime.setTextColor(ContextCompat.getColor(holder.tvStopTime.context,R.color.colorFFA220))
                    holder.tvStopTime.text =  "${TimeUtils.formatMils(data[position].createTime.toString()+"000","HH:mm")}暂停施工"
                }
                // Worked time also comes from the item before; a right row at position 0 has no
                // such item, so it shows the data_error string.
                if (position > 0) {
                    holder.tvWorkHour.text = "你工作了" + TimeUtils.formatMsToHMS(data[position - 1].timeLength.toLong())
                } else {
                    holder.tvWorkHour.text = holder.itemView.context.getText(R.string.data_error)
                }
            }
        }
    }

    /**
     * Holds the views of the left layout, which is bound only for tempType 1 or 3.
     */
    class ItemLeftViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvStopHour = view.findViewById<TextView>(R.id.tvStopHour)
        val tvStartTime = view.findViewById<TextView>(R.id.tvStartTime)
        val ivTopCircle = view.findViewById<ImageView>(R.id.ivTopCircle)
        val ivLine = view.findViewById<ImageView>(R.id.ivLine)
    }

    class ItemRightViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvWorkHour = view.findViewById<TextView>(R.id.tvWorkHour)
        val tvStopTime = view.findViewById<TextView>(R.id.tvStopTime)
        val ivHalfCircle = view.findViewById<ImageView>(R.id.ivHalfCircle)
        val ivCircle = view.findViewById<ImageView>(R.id.ivCircle)
    }
}
