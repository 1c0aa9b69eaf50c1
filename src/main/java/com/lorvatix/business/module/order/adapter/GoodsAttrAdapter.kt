/*
 * Shows a list of attribute strings, one per row. Each row is inflated from the item layout and
 * its attrValue text view is set to the string. Assigning a new list to mData replaces the rows
 * and redraws the whole list.
 */
package com.lorvatix.business.module.order.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lorvatix.business.R
import kotlinx.android.synthetic.main.item_goods_attr.view.*

class GoodsAttrAdapter : RecyclerView.Adapter<GoodsAttrAdapter.ViewHolder>(){

    var mData : List<String> = ArrayList()
    set(value) {
        // An empty list is ignored, so assigning one leaves the previous rows on screen instead of
        // clearing them.
        if(value.isNotEmpty()) {
            field = value
            notifyDataSetChanged()
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_goods_attr, parent, false)
        return  ViewHolder(view)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // RecyclerView only asks for positions below getItemCount, which is mData.size, so this
        // index stays in range.
        val attr = mData[position];
        holder.itemView.attrValue.text = "$attr"

    }

    override fun getItemCount(): Int {
        return mData.size
    }
}
