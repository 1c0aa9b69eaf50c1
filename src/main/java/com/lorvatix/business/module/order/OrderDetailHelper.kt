/*
 * Maps an integer order status to display choices for the order detail screen: header kind, timer
 * kind and background, status icon, action buttons, cancel visibility and text, and page
 * background. Each function depends only on the status, and unlisted codes fall to a default.
 */
package com.lorvatix.business.module.order

import com.lorvatix.business.R

object OrderDetailHelper {

    /**
     * Only status 1 shows the timer header; every other code shows the status header.
     */
    fun orderHeaderType(orderStatus: Int) = when (orderStatus) {
        1 -> OrderHeaderType.TIMER
        else -> OrderHeaderType.STATUS
    }

    /**
     * Has just an else branch, so every status yields MATCH.
     */
    fun orderTimerType(orderStatus: Int) = when (orderStatus) {
        else -> OrderTimerType.MATCH
    }

    fun orderTimerBackground(orderStatus: Int) = when (orderStatus) {
        else -> R.mipmap.bg_order_timer_2
    }

    /** 订单状态图标 */
    fun orderStatusIcon(orderStatus: Int) = when (orderStatus) {
        // For example, 7 and 99 share one icon, while an unlisted code such as 5 gets
        // icon_order_status_3.
        7, 99 -> R.mipmap.icon_order_status_1
        12 -> R.mipmap.icon_order_status_2
        30 -> R.mipmap.icon_order_status_4
        else -> R.mipmap.icon_order_status_3
    }

    /** 根据订单状态返回可用的操作按钮 */
    fun orderOptions(orderStatus: Int) = mutableListOf<OrderOptionButton>().apply {
        // Builds a new list on each call; unlisted statuses such as 11 or 40 return an empty list,
        // so no buttons are shown.
        when (orderStatus) {
            1 -> add(OrderOptionButton.NEW_ORDER)
            12 -> {
                add(OrderOptionButton.SING) // 签订合同
            }
            10, 20 -> add(OrderOptionButton.ORDER_BEGIN)
            30 -> add(OrderOptionButton.ORDER_PAUSE)
            // A paused order can also be finished from here.
            31 -> {
                add(OrderOptionButton.ORDER_PAUSE)
                add(OrderOptionButton.ORDER_COMPLETE)
            }
        }
    }

    /**
     * Status 11 shows cancel even though orderOptions gives it no buttons.
     */
    fun cancelButtonIsVisible(orderStatus: Int) = orderStatus in listOf(20, 10, 11, 12)


    fun cancelMessage(orderStatus: Int): String {
        return when (orderStatus) {
            else -> return "是否确定取消本次订单?"
        }
    }

    /**
     * Only status 40 uses the first background.
     */
    fun orderBackground(orderStatus: Int): Int {
        return if (orderStatus == 40) R.mipmap.bg_order_detail_1
        else R.mipmap.bg_order_detail_2
    }

}
