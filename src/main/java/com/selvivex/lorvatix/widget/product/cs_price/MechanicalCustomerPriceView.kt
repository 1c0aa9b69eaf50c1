/*
 * Embeds the price adapter in a three-column grid and forwards a tap on a custom entry to this
 * view's own listener. The host fills the grid with setData, can push a price into the custom
 * entries with setCustomerPrice, resets the grid with cleanUi, and reads the chosen price from
 * getValue under KEY_CS_PRICE. These calls all change the same model list the adapter holds, then
 * redraw it. resetMoney and formatPriceElement are part of the lease-view interface and are left
 * empty here.
 */
package com.selvivex.lorvatix.widget.product.cs_price

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selvivex.lorvatix.widget.product.BaseLeaseView
import com.selvivex.lorvatix.widget.product.LeaseViewInterface
import com.selvivex.lorvatix.widget.product.MechanicalLeaseView
import com.lorvatix.business.R
import com.lorvatix.business.module.order.model.OrderAmountCalResponse
import kotlinx.android.synthetic.main.view_customer_price.view.*

/**
 * 机械租凭视图中具所有重写的方法，都需要加上 override
 * 方法为固定方法，不能随便修改方法名字等等
 */
class MechanicalCustomerPriceView : BaseLeaseView, LeaseViewInterface {

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context, attrs)
    }

    private lateinit var recyclerView: RecyclerView

    // Lays the price cells out three per row.
    private val layoutManager by lazy { GridLayoutManager(context, 3) }
    private val adapter by lazy { CustomerPriceAdapter() }

    var listener: OnMechanicalCustomerListener? = null

    private fun initView(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
        defStyleRes: Int = 0
    ) {
        LayoutInflater.from(context).inflate(R.layout.view_customer_price, this)

        recyclerView = findViewById(com.hyphenate.easeui.R.id.recyclerView)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter

        // Relays the adapter's click to this view's listener. The listener is read only when a
        // click happens, so the host may set it after construction.
        adapter.listener = object : CustomerPriceAdapter.CustomerPriceClickListener {
            override fun onItemClicked(minPrice: Int) {
                listener?.onCustomerPriceClicked(minPrice)
            }

        }
    }

    override fun cleanUi() {
        // Every entry is unselected; custom entries go back to price 0, so they show the label
        // again.
        adapter.allData.forEach {
            it.selected = false
            if (it.custom) {
                it.price = 0
            }
        }
        // After the reset, the first entry becomes the default selection. An empty list is left
        // with nothing selected.
        if (adapter.allData.size > 0) {
            adapter.allData[0].selected = true
        }
        adapter.notifyDataSetChanged()
    }

    // If several entries are selected, the price of the last one wins. With none selected, the
    // value is 0.
    override fun getValue(): MutableMap<String, Any> {
        val map = mutableMapOf<String, Any>()
        var price = 0

        adapter.allData.forEach {
            if (it.selected) {
                price = it.price
            }
        }

        map[MechanicalLeaseView.KEY_CS_PRICE] = price
        return map
    }

    override fun resetMoney(amount: OrderAmountCalResponse?) {
        // do nothing
    }

    override fun formatPriceElement(priceDesc: String, spanPriceDesc: String, monthDesc: String) {
        // do nothing
    }

    // A null list is ignored and the current data stays. A non-null list is shared with the
    // adapter rather than copied, so later changes to it show up on the next redraw.
    fun setData(priceData: MutableList<CustomerPriceModel>?) {
        if (priceData != null) {
            adapter.allData = priceData
            adapter.notifyDataSetChanged()
        }
    }

    fun setServiceTel(serviceTel: String) {
        message.text = serviceTel
    }

    // Writes the price into every custom entry and selects it, while deselecting all fixed
    // entries. getValue then returns this price.
    fun setCustomerPrice(price: Int) {
        adapter.allData.forEach {
            if (it.custom) {
                it.price = price
                it.selected = true
            } else {
                it.selected = false
            }
        }

        adapter.notifyDataSetChanged()
    }

    interface OnMechanicalCustomerListener {
        fun onCustomerPriceClicked(minPrice: Int)
    }
}
