/*
 * A header view that inflates its own layout and shows an order's status: a short text, a full
 * text, a status image and a paid label toggled by a flag. Callers push all the state through one
 * update method, and the view keeps no fields of its own.
 */
package com.selvivex.lorvatix.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import com.selvivex.library.ext.gone
import com.selvivex.library.ext.visible
import com.lorvatix.business.R
import kotlinx.android.synthetic.main.view_order_detail_header_status.view.*

class OrderDetailHeaderStatusView(context: Context, attrs: AttributeSet? = null) : ConstraintLayout(context, attrs) {
    init {
        initView(context, attrs)
    }

    private fun initView(context: Context, attrs: AttributeSet?) {
        // Passing this as the root attaches the inflated children directly to this layout, which
        // the synthetic lookups in updateOrderStatus rely on.
        LayoutInflater.from(context).inflate(R.layout.view_order_detail_header_status, this)
    }

    fun updateOrderStatus(orderStatusDesc: String, orderStatusFullDesc: String, showPaid: Boolean, @DrawableRes resStatusImg: Int) {
        tvOrderStatus.text = orderStatusDesc
        tvOrderStatusDesc.text = orderStatusFullDesc

        if (showPaid) {
            tvBehindPay.visible()
        } else {
            tvBehindPay.gone()
        }

        imgStatus.setImageResource(resStatusImg)
    }

}
