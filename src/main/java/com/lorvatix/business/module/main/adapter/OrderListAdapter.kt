/*
 * Shows a list of orders in two row layouts and keeps a live countdown on new orders, which are
 * the rows whose `orderStatus` is 1. `addData` fills or extends `mData`, and while any status-1
 * row exists it runs a single timer. Each tick of that timer stores the elapsed seconds in `tick`
 * and sends them as a payload to every status-1 row. The partial bind then rewrites only the
 * countdown text, and clicks go out through `listener`. The owner must call `onDestroy` to stop
 * the timer.
 */
package com.lorvatix.business.module.main.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SpanUtils
import com.selvivex.library.ext.loadCircleImage
import com.selvivex.library.ext.onClick
import com.selvivex.library.ext.timer
import com.selvivex.library.utils.TimeUtils
import com.lorvatix.business.R
import com.lorvatix.business.module.main.OrderListHelper
import com.lorvatix.business.module.main.bean.OrderListBean
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.item_order_list_0.view.*
import kotlinx.android.synthetic.main.item_order_list_1.view.*

class OrderListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // View type codes returned by `getItemViewType` and switched on in `onCreateViewHolder` and
    // `onBindViewHolder`.
    companion object {
        private const val VIEW_TYPE_0 = 0x10
        private const val VIEW_TYPE_1 = 0x11
    }

    // Backing list; indices here are adapter positions, so any change outside `addData` needs its
    // own notify call.
    val mData: MutableList<OrderListBean> = mutableListOf()
    // Subscription of the running countdown timer; at most one is kept, disposed before a new one
    // starts and in `onDestroy`.
    var disposable: Disposable? = null
    // The timer's last tick: the seconds the countdown of the shown rows has run.
    private var tick = 0L
    var listener: OnOrderListClickListener? = null

    // With `isFirst` true the list is replaced; otherwise rows are appended. For example, a row
    // with `expireSecond` 600 shown while `tick` is 120 is rewritten to 480 before the timer
    // restarts from zero, so its countdown continues from 480.
    fun addData(data: List<OrderListBean>, isFirst: Boolean = false) {
        if (isFirst) {
            mData.clear()
        } else {
            // The shown rows keep their countdown: the seconds already run come off their time, as
            // the timer below starts again from zero.
            mData.forEachIndexed { index, row -> mData[index] = row.copy(expireSecond = row.expireSecond - tick) }
        }
        mData.addAll(data)

        // Order status 1 marks a new order that still counts down
        var hasNotStart = false
        // The whole list is scanned, old rows included, so a restart happens whenever any status-1
        // row is present.
        mData.forEach {
            if (1 == it.orderStatus) {
                hasNotStart = true
            }
        }

        if (hasNotStart) {
            // Disposing first keeps only one timer notifying rows, and resetting `tick` matches
            // the new timer counting from zero.
            disposable?.dispose()
            tick = 0
            disposable = Long.MAX_VALUE.timer({}) {
                // Records the elapsed seconds so a later `addData` can subtract them from the
                // shown rows.
                tick = it
                mData.forEachIndexed { index, orderListBean ->
                    if (1 == orderListBean.orderStatus) {
                        // Passing the seconds as a payload routes this update to the payload
                        // overload of `onBindViewHolder`.
                        notifyItemChanged(index, it)
                    }
                }
            }
        }

        // Rows may have been cleared, rewritten or appended, and their view types may differ, so
        // the whole list is refreshed.
        notifyDataSetChanged()
    }

    // Status-1 rows get the countdown layout, and every other view type gets the second layout.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_0 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_order_list_0, parent, false)
                Style0ViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_order_list_1, parent, false)
                Style1ViewHolder(view)
            }
        }
    }

    // Handles the timer payloads: the remaining time is `expireSecond` minus the ticked seconds.
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // RecyclerView's base implementation calls the two-argument `onBindViewHolder`, so every
        // field is bound first and the countdown text is then overwritten below.
        super.onBindViewHolder(holder, position, payloads)
        if (!payloads.isNullOrEmpty() && VIEW_TYPE_0 == getItemViewType(position)) {
            val data = mData[position]
            (holder as Style0ViewHolder).let {
                val second = payloads[0] as Long
                // For example, `expireSecond` 30 with payload 30 gives 0, so the row shows the
                // timed-out text and the listener hears of the timeout.
                if (data.expireSecond - second <= 0) {
                    it.itemView.tvCountDown.text = "已超时"
                    listener?.onNewOrderTimeout()
                } else {
                    it.itemView.tvCountDown.text =
                        "${TimeUtils.formatMsToTime(data.expireSecond - second)}"
                }
            }
        }
    }

    // Full bind, which also runs for payload updates through the `super` call above.
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = mData[position]
        when (getItemViewType(position)) {
            VIEW_TYPE_0 -> {
                (holder as Style0ViewHolder).let {
                    // The countdown layout shows the status description and labelled name,
                    // address, phone and income; the income label is coloured differently from the
                    // rest.
                    it.itemView.tvOrderStatus.text = "${data.orderStatusDesc}"
                    it.itemView.tvName.text = SpanUtils()
                        .append("客户姓名：")
                        .append("${data.name}")
                        .setForegroundColor(Color.parseColor("#333333"))
                        .create()
                    it.itemView.tvProjectAddress.text = SpanUtils()
                        .append("项目地址：")
                        .append("${data.fullAddress}")
                        .setForegroundColor(Color.parseColor("#333333"))
                        .create()
                    it.itemView.tvPhone.text = SpanUtils()
                        .append("联系电话：")
                        .append("${data.phone}")
                        .setForegroundColor(Color.parseColor("#333333"))
                        .create()
                    it.itemView.tvIncome.text = SpanUtils()
                        .append("预计收入：")
                        .append("${data.orderAmount}")
                        .setForegroundColor(Color.parseColor("#FE4F2D"))
                        .create()
                    // Initial countdown from the unadjusted `expireSecond`; timer payloads replace
                    // it on the next tick.
                    it.itemView.tvCountDown.text =
                        "${TimeUtils.formatMsToTime(data.expireSecond)}"
                }
            }
            VIEW_TYPE_1 -> {
                (holder as Style1ViewHolder).let {
                    // The avatar is loaded only when `headUrl` is non-null.
                    data.headUrl?.let {
                        headUrl ->
                        it.itemView.ivHeaderImage.loadCircleImage(
                            headUrl,
                            R.mipmap.icon_order_filter_complete_checked
                        )
                    }
                    it.itemView.tvOrderStatus1.text = "${data.orderStatusDesc}"
                    // Background and text colour of the status label both come from
                    // `OrderListHelper`, keyed by `orderStatus`.
                    it.itemView.tvOrderStatus1.background =
                        OrderListHelper.getListOrderStatusBackground(
                            it.itemView.context,
                            data.orderStatus
                        )
                    it.itemView.tvOrderStatus1.setTextColor(
                        OrderListHelper.getListOrderStatusTextColor(
                            data.orderStatus
                        )
                    )
                    it.itemView.tvName1.text = "${data.name}"
                    it.itemView.tvProjectAddress1.text = SpanUtils()
                        .append("项目地址：")
                        .append("${data.fullAddress}")
                        .setForegroundColor(Color.parseColor("#333333"))
                        .create()
                    it.itemView.tvPhone1.text = SpanUtils()
                        .append("联系电话：")
                        .append("${data.phone}")
                        .setForegroundColor(Color.parseColor("#333333"))
                        .create()
                    it.itemView.tvIncome1.text = SpanUtils()
                        .append("预计收入：")
                        .append("${data.orderAmount}")
                        .setForegroundColor(Color.parseColor("#FE4F2D"))
                        .create()
                    // Phone and message buttons exist only in the second layout; each click passes
                    // the bound row's phone number, or its name and `easemobUserName`.
                    it.itemView.ivPhone.onClick {
                        listener?.onPhoneClick(data.phone)
                    }
                    it.itemView.ivMsg.onClick {
                        listener?.onMsgClick(data.name, data.easemobUserName)
                    }
                }
            }
        }
        // Set on every bind so the click reports the row currently bound to a recycled view.
        holder.itemView.onClick {
            listener?.onItemClick(data)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Status 1 selects the countdown layout; any other status selects the second layout.
        return if (1 == mData[position].orderStatus) {
            VIEW_TYPE_0
        } else {
            VIEW_TYPE_1
        }
    }

    override fun getItemCount(): Int = mData.size

    class Style0ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class Style1ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    interface OnOrderListClickListener {
        fun onItemClick(data: OrderListBean)

        fun onPhoneClick(phone: String)

        fun onMsgClick(name: String, easeMobUserName: String?)

        fun onNewOrderTimeout()
    }

    // Must be called when the list's screen goes away; otherwise the timer keeps notifying the
    // adapter.
    fun onDestroy() {
        disposable?.dispose()
    }
}
