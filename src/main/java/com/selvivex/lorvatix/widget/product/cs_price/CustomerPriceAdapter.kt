/*
 * Shows a grid of price choices backed by models carrying a price, a custom flag and a selected
 * flag. Binding derives each cell's text, background and text color from those flags. A tap clears
 * every selection, selects the tapped model and redraws. Tapping a custom entry also reports the
 * lowest fixed price to the listener. The adapter changes the selected flags in the shared allData
 * list itself, so anyone reading that list sees them.
 */
package com.selvivex.lorvatix.widget.product.cs_price

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.selvivex.library.ext.onClick
import com.lorvatix.business.R
import kotlinx.android.synthetic.main.view_customer_price_item.view.*

class CustomerPriceAdapter : RecyclerView.Adapter<CustomerPriceAdapter.ViewHolder>() {
    // Called only when a custom entry is tapped, never for fixed prices.
    var listener: CustomerPriceClickListener? = null

    // Rows read and change these models in place. After replacing or editing the list from
    // outside, callers must notify the adapter themselves.
    var allData: MutableList<CustomerPriceModel> = ArrayList()

    override fun getItemCount() = allData.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.view_customer_price_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val model = allData[position]

        // A custom entry still at price 0 shows the fixed label instead of a number. A custom
        // entry holding 500 shows "500".
        val content = if (model.custom && model.price == 0) "自定义"
        else model.price.toString()

        holder.itemView.text.text = content

        val bg = holder.itemView.resources.getDrawable(
            if (model.selected) R.drawable.xml_bg_customer_price_selected
            else R.drawable.xml_bg_customer_price_unselected, null
        )
        holder.itemView.text.background = bg

        val color =
            holder.itemView.resources.getColor(
                if (model.custom) {
                    if (model.selected) R.color.cor_1683FF
                    else R.color.cor_1683FF
                } else {
                    if (model.selected) R.color.cor_1683FF
                    else com.selvivex.library.R.color.cor_333333
                })
        holder.itemView.text.setTextColor(color)

        holder.itemView.onClick {
            // Clearing every flag before setting one keeps at most one entry selected after a tap.
            allData.forEach { it.selected = false }
            model.selected = true

            if (model.custom) {
                // Only fixed entries are scanned. With fixed prices 300 and 200 the listener gets
                // 200; with no fixed entries it gets Int.MAX_VALUE.
                var minPrice = Int.MAX_VALUE
                allData.forEach {
                    if (!it.custom && minPrice > it.price) {
                        minPrice = it.price
                    }
                }
                // Redrawn here too, so the new selection shows even when no price follows.
                notifyDataSetChanged()
                listener?.onItemClicked(minPrice)
            } else {
                notifyDataSetChanged()
            }
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    interface CustomerPriceClickListener {
        fun onItemClicked(minPrice: Int)
    }
}
